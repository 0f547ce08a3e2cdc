package kd.epm.eb.spread.template.pagedim;

import java.io.Serializable;

import kd.epm.eb.spread.template.IBaseEntry;

/**
 * A page dimension of a template.
 */
public interface IPageDimensionEntry extends Serializable {

    /**
     * Implementations must be serializable, and so must the entry returned here.
     */
    IBaseEntry getDimension();
}
