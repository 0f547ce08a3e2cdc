package kd.epm.eb.common.permission.membPerm;

import java.io.Serializable;

/**
 * One member of a member group whose permission is checked; pageDim tells a page member from a row or
 * column member.
 */
public class MemberItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean pageDim;
    private final Long id;
    private final String number;

    public MemberItem(boolean pageDim, Long id, String number) {
        this.pageDim = pageDim;
        // DimMemberPermChecker reads only the number; the id is carried but not used there.
        this.id = id;
        this.number = number;
    }

    public boolean isPageDim() {
        return pageDim;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        // Gives only the number, so printing or joining items shows the member numbers.
        return number;
    }
}
