package kd.epm.eb.business.analysiscanvas.model;

import java.io.Serializable;

/**
 * An item of the analysis canvas: its id (unique on the canvas), the template it shows and the key
 * of the spread control it is shown in.
 */
public class CustomItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final Long templateId;
    private final String spreadKey;

    public CustomItem(String id, Long templateId, String spreadKey) {
        this.id = id;
        this.templateId = templateId;
        this.spreadKey = spreadKey;
    }

    public String getId() {
        return id;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getSpreadKey() {
        return spreadKey;
    }
}
