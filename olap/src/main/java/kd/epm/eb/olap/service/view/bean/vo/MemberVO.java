/*
 * Holds an entered member's number, name, parent number and aggregation sign as plain mutable
 * fields. MemberVoUtils.checkUpdate compares all but the number with the saved member, treating
 * null and empty text as equal.
 */
package kd.epm.eb.olap.service.view.bean.vo;

/**
 * A member as entered (on a form or an Excel row).
 */
public class MemberVO {

    /**
     * Not compared by checkUpdate, since the saved member carries no number.
     */
    private String number;

    private String name;

    private String parentNumber;

    private String aggoprt;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
