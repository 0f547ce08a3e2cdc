/*
 * Carries the model and template a rule calculation starts from, plus the entry entity and member
 * scope the template was opened with. It is serializable so it can be passed along the rule chain.
 * The two ids are fixed at construction. The entity and scope are set afterwards and are read here
 * only by toString.
 */
package kd.epm.eb.olap.impl.bizrule.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The template a rule calculation comes from, handed on to the rule chain.
 */
public class RuleTemplateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long templateId;
    /**
     * Starts as true. A caller can clear it through the setter.
     */
    private boolean checkBindRuleToTemplate = true;
    /** The entry entity and the member scope the template was opened with. */
    private Long currentEntityId;
    /**
     * Dimension number to member numbers. It stays null until setTemplateScope is called.
     */
    private Map<String, Set<String>> templateScope;

    public RuleTemplateInfo(Long modelId, Long templateId) {
        this.modelId = modelId;
        this.templateId = templateId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public boolean isCheckBindRuleToTemplate() {
        return checkBindRuleToTemplate;
    }

    public void setCheckBindRuleToTemplate(boolean checkBindRuleToTemplate) {
        this.checkBindRuleToTemplate = checkBindRuleToTemplate;
    }

    public void setCurrentEntityId(Long currentEntityId) {
        this.currentEntityId = currentEntityId;
    }

    public void setTemplateScope(Map<String, Set<String>> templateScope) {
        this.templateScope = templateScope;
    }

    @Override
    public String toString() {
        return "RuleTemplateInfo{modelId=" + modelId + ", templateId=" + templateId + ", currentEntityId=" + currentEntityId
                + ", templateScope=" + templateScope + "}";
    }
}
