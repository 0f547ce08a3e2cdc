/*
 * Serializable link between an examine relation, given by id and number, and the area range string
 * it applies to.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.Set;

/**
 * An examine relation bound to a template area; entityNumbers widens the Entity members it checks
 * (null: the report's own).
 */
public class ReportRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long examineId;
    private String examineNumber;
    private String areaRange;
    /**
     * The constructor does not set this, so it stays null until setEntityNumbers is called.
     */
    private Set<String> entityNumbers;

    public ReportRelation(Long examineId, String examineNumber, String areaRange) {
        this.examineId = examineId;
        this.examineNumber = examineNumber;
        this.areaRange = areaRange;
    }

    public Long getExamineId() {
        return examineId;
    }

    public String getExamineNumber() {
        return examineNumber;
    }

    public String getAreaRange() {
        return areaRange;
    }

    public Set<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(Set<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }
}
