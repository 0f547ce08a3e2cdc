package kd.epm.eb.common.cache.impl;

/**
 * A budget model (cube) as the model cache holds it.
 */
public class Model extends BaseCache {

    private static final long serialVersionUID = 1L;

    /**
     * Holds only id, number and name.
     */
    public Model(Long id, String number, String name) {
        super(id, number, name);
    }
}
