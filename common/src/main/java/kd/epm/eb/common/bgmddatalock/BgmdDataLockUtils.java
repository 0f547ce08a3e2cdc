package kd.epm.eb.common.bgmddatalock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * The dimensions a data lock is set on, each with its fixed slot in a member array.
 */
public class BgmdDataLockUtils {

    /**
     * Insertion-ordered. The slot given to each dimension must equal the index of its column in
     * COLUMNS, or lock lookups miss.
     */
    private static final Map<String, Integer> CONTROL_DIMS;

    static {
        Map<String, Integer> map = new LinkedHashMap<>(8);
        map.put(SysDimensionEnum.Entity.getNumber(), 0);
        map.put(SysDimensionEnum.BudgetPeriod.getNumber(), 1);
        map.put(SysDimensionEnum.DataType.getNumber(), 2);
        map.put(SysDimensionEnum.Version.getNumber(), 3);
        CONTROL_DIMS = Collections.unmodifiableMap(map);
    }

    /** the column of eb_datalock holding each slot */
    static final String[] COLUMNS = {"entity", "budgetperiod", "datatype", "version"};

    /**
     * The map is read-only, so put or remove throws UnsupportedOperationException.
     */
    public static Map<String, Integer> getControlDimNumberMap() {
        return CONTROL_DIMS;
    }
}
