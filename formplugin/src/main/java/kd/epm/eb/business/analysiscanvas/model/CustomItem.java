package kd.epm.eb.business.analysiscanvas.model;

import java.io.Serializable;

/**
 * An item of the analysis canvas: its id (unique on the canvas) and the key of the spread control
 * it is shown in.
 */
public class CustomItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is also the page-cache key suffix of the item's report helper. A null id gives an
     * empty suffix.
     */
    private final String id;
    private final String spreadKey;

    public CustomItem(String id, String spreadKey) {
        this.id = id;
        this.spreadKey = spreadKey;
    }

    public String getId() {
        return id;
    }

    public String getSpreadKey() {
        return spreadKey;
    }
}
