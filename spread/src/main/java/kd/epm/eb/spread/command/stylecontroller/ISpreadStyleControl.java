package kd.epm.eb.spread.command.stylecontroller;

import java.io.Serializable;

/**
 * A style rule of a sheet: it styles cells of the context's sheet and collects area styles, sizes
 * and auto-fit rows and columns in the context.
 */
public interface ISpreadStyleControl extends Serializable {

    /**
     * Implementations are Serializable, so every field they add must be serializable too.
     */
    void control(SpreadStyleControlContext spreadStyleControlContext);
}
