/*
 * Collects setting keys for spreadsheet export (maximum size, timeout, float-row limit,
 * performance) and numeric limits with matching names.
 */
package kd.epm.eb.common.report.excel.constants;

public class ExportExcelConstants {
    public static final String Kingdee = "Kingdee";
    public static final String Kingdee_1 = "Kingdee_1";
    /**
     * 最大可导出数量
     */
    public static final String MAXEXPORTSIZE = "maxexportsize";

    /**
     * 可导出超时时间
     */
    public static final String EXPORTTIMOUT = "exporttimout";

    public static final String MAXEXPORTFLOATROWSIZE = "maxexportfloatrowsize";
    /**
     * 性能优化
     */
    public static final String EXPORT_PERFORMANCE = "performance";

    /**
     * Evaluates to 3600.
     */
    public static final int EXPORT_TIMEOUT = 60 * 60;
    public static final int MAX_EXPORT_SIZE = 2000000;
    public static final int MAX_EXPORT_FLOAT_ROW_SIZE = 100000;
}
