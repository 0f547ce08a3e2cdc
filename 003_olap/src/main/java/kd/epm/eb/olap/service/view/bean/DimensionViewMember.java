package kd.epm.eb.olap.service.view.bean;

/**
 * A member as saved in a dimension view (view id 0: the dimension's own tree).
 */
public class DimensionViewMember {

    private Long viewId;

    private String number;

    private String name;

    private Long parentId;

    private String parentNumber;

    private String aggoprt;

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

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
