/*
 * Mutable holder for one dimension member that a formula references: the dimension number, the
 * member's id and number, and the view id. Every field starts null and is filled through its
 * setter.
 */
package kd.epm.eb.common.dao.formula;

/**
 * 公式中引用的一个维度成员
 */
public class DimMemberPojo {

    private String dimNumber;
    private Long id;
    private String number;
    private Long viewId;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
