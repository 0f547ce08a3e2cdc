package kd.epm.eb.ebSpread.model;

import java.util.LinkedHashMap;

/**
 * A cell's user data (dimension number, member number, ...), in the order it was set.
 */
public class UserObject extends LinkedHashMap<String, Object> {

    /**
     * Fixed so the serialized form stays compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;
}
