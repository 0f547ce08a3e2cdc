package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * An entry of a template (its model, a dimension, ...) by id and number.
 */
public interface IBaseEntry extends Serializable {

    /**
     * Implementations are Serializable, so every field they hold must be serializable too, or
     * writing them fails.
     */
    Long getId();

    String getNumber();
}
