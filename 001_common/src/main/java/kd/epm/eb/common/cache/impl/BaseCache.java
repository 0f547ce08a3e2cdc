package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * Common part of the objects the model cache holds: id, number and name.
 */
public class BaseCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public BaseCache() {
    }

    public BaseCache(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return number;
    }
}
