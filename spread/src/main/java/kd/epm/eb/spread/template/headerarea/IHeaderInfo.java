package kd.epm.eb.spread.template.headerarea;

import java.io.Serializable;

/**
 * A row or column header of an area: its type ("Dimension", ...) and number.
 */
public interface IHeaderInfo extends Serializable {

    /**
     * Extends Serializable, so every implementation must keep serializable state.
     */
    String getType();

    String getNumber();
}
