/*
 * Holds two values, p1 and p2, fixed when constructed, in one Serializable object.
 */
package kd.epm.eb.common;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final A p1;
    public final B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
