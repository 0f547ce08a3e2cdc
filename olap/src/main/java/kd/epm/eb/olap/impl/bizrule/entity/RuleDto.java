package kd.epm.eb.olap.impl.bizrule.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A business rule of a business model: its formula, the members it writes (left side, by dimension), whether
 * it is enabled, and the ids of the rules that run after it (comma separated).
 */
public class RuleDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String formula;
    private Boolean status;
    private String successors;
    private Map<String, Set<String>> leftMembers;

    /**
     * leftMembers is kept as given. RuleCacheService passes the map built by parseMembers.
     */
    public RuleDto(Long id, String number, String formula, Boolean status, String successors,
                   Map<String, Set<String>> leftMembers) {
        this.id = id;
        this.number = number;
        this.formula = formula;
        this.status = status;
        this.successors = successors;
        this.leftMembers = leftMembers;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getFormula() {
        return formula;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getSuccessors() {
        return successors;
    }

    public Map<String, Set<String>> getLeftMembers() {
        return leftMembers;
    }

    // dimension number -> view id the rule reads that dimension in (none: the dimension's own tree)
    private Map<String, Long> viewMap = new java.util.HashMap<>(8);

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    /**
     * Replaces the whole map. SiblingFun reads it with view id 0 as the fallback, so it must not
     * be set to null.
     */
    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    @Override
    public String toString() {
        // Only id and number are printed; the formula and member sets are left out.
        return "RuleDto{id=" + id + ", number=" + number + "}";
    }
}
