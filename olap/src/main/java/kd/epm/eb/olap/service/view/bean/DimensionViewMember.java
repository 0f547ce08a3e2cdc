/*
 * Holds one saved member's name, parent (by id and by number) and aggregation sign as plain
 * mutable fields with no checks. MemberVoUtils.checkUpdate compares its name, parent number and
 * sign, and checkViewUpdate compares its parent id and sign.
 */
package kd.epm.eb.olap.service.view.bean;

/**
 * A member as saved in a dimension or in one of its views.
 */
public class DimensionViewMember {

    private String name;

    /**
     * Compared with Objects.equals in checkViewUpdate, so two nulls count as equal.
     */
    private Long parentId;

    private String parentNumber;

    private String aggoprt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getAggoprt() {
        return aggoprt;
    }

    public void setAggoprt(String aggoprt) {
        this.aggoprt = aggoprt;
    }
}
