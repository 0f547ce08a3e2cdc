package kd.epm.eb.spread.template;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.spread.template.arearangedim.AreaRangeEntry;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * A report template: its model, base info, page dimensions, dimension views and filter dimensions.
 */
public interface ITemplateModel {

    Long getModelId();

    TemplateBaseInfo getTemplateBaseInfo();

    List<IPageDimensionEntry> getPagemembentry();

    /**
     * TemplateModel fills this map by adding only the keys that are missing, so views set by the
     * template win.
     */
    Map<String, Long> getDimemsionViews();

    List<String> getFilterDims();

    /** Fills the dimension views the template does not set from its dataset. */
    void initDimensionViewsFromDataSet();

    /** The examine relations bound to the template, by area range ("dynamic" for a dynamic template). */
    Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache,
                                                            Map<String, Map<String, String>> varValues);

    /** The row and column area of a dynamic template; null for other templates. */
    default AreaRangeEntry getAreaRangeEntry() {
        // Non-dynamic implementations inherit null here, so callers must check the result before
        // reading areas from it.
        return null;
    }

    /** Whether a dynamic sheet hides its metric row or column. */
    default boolean getIsHideMetric() {
        // Defaults to false, so only implementations that override this method can report a hidden
        // metric.
        return false;
    }
}
