/*
 * Fluent builder: each add or and call appends one QFilter and returns this so calls can chain,
 * and toArray copies the list into a new array.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects filters that all must hold.
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(new QFilter(property, cp, value));
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFBuilder and(String property, String cp, Object value) {
        return add(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    /**
     * Alias of toArray that returns the same kind of fresh array.
     */
    public QFilter[] toArrays() {
        return toArray();
    }
}
