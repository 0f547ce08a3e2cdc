package kd.epm.eb.business.analysiscanvas.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The report of an analysis canvas: the page members chosen on the canvas (dimension number to
 * member number) and its report process.
 */
public class ReportModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter; callers fill this map through the getter. Insertion order is kept.
     */
    private final Map<String, String> pageDimMembers = new LinkedHashMap<>(16);
    private Long reportProcessId;

    public Map<String, String> getPageDimMembers() {
        return pageDimMembers;
    }

    /** The report process the canvas shows the report for; null when it shows none. */
    public Long getReportProcessId() {
        return reportProcessId;
    }

    /**
     * null means the canvas shows no report process.
     */
    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }
}
