package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * An extended property of a dimension: its id, number and name.
 */
public class PropertyObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final String name;

    public PropertyObj(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
