package kd.epm.eb.spread.template.dimension;

import java.io.Serializable;

/**
 * The member a page dimension shows, and for a metric its use.
 */
public class PageViewDimMember implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The number is fixed when the object is built.
     */
    private final String number;
    /**
     * Null until set. Only a metric is described as having a use.
     */
    private String use;

    public PageViewDimMember(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
