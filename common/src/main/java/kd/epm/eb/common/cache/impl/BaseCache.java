/*
 * Holds the id, number and name shared by the model, dimension and member objects of the model
 * cache, all set once in the constructor; toString gives the number, so printing these objects
 * shows their numbers.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * Common part of the objects the model cache holds: id, number and name.
 */
public class BaseCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final String name;

    public BaseCache(Long id, String number, String name) {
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

    @Override
    public String toString() {
        return number;
    }
}
