package kd.epm.eb.spread.template.afix.multisetting;

/**
 * The setting of one area of a fixed template.
 */
public interface IMultiAreaSetting {

    /**
     * The area's range, e.g. "B3:F9".
     */
    String getAreaRange();

    /**
     * The area's first cell, which keys its members and views.
     */
    String getAreaRangeStart();

    /**
     * Where the area floats: 0 on rows.
     */
    int getFloatOnWhere();
}
