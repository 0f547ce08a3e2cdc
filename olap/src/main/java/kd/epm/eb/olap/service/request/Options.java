package kd.epm.eb.olap.service.request;

import java.io.Serializable;
import java.util.Map;

/**
 * Options a query or calculation hands on to the rule engine.
 */
public class Options implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The request carries its own dimension views (not only the dataset's). */
    private boolean analysisView;
    /** The calculation runs for an analysis (not a report refresh). */
    private boolean useAnalysis;
    /**
     * On unless setNeedFilterRule(false) is called.
     */
    private boolean needFilterRule = true;
    /**
     * Kept apart from the request's own viewMap; setting one does not set the other.
     */
    private Map<String, Long> viewMap;

    public void setAnalysisView(boolean analysisView) {
        this.analysisView = analysisView;
    }

    public boolean getUseAnalysis() {
        return useAnalysis;
    }

    public void setNeedFilterRule(boolean needFilterRule) {
        this.needFilterRule = needFilterRule;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    @Override
    public String toString() {
        // needFilterRule is not printed.
        return "Options{analysisView=" + analysisView + ", useAnalysis=" + useAnalysis + ", viewMap=" + viewMap + "}";
    }
}
