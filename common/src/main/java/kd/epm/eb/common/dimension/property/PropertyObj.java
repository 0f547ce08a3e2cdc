package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * An extended property of a dimension: its number and name.
 */
public class PropertyObj implements Serializable {

    /**
     * Immutable: number and name are set only by the constructor.
     */
    private static final long serialVersionUID = 1L;

    private final String number;
    private final String name;

    public PropertyObj(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
