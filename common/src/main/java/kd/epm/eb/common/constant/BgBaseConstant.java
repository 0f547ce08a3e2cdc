package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * Holds the database route constant, created once when the class loads.
 */
public class BgBaseConstant {

    /** The route of the budget tables. */
    public static final DBRoute epm = DBRoute.of("epm");
}
