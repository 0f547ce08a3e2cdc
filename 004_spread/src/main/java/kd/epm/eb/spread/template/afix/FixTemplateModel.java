package kd.epm.eb.spread.template.afix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateBaseInfo;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * A fixed template: the common template parts plus its areas.
 */
public class FixTemplateModel implements ITemplateModel {

    private Long modelId;
    private TemplateBaseInfo templateBaseInfo;
    private List<IPageDimensionEntry> pagemembentry = new ArrayList<>(16);
    private Map<String, Long> dimemsionViews = new HashMap<>(16);
    private List<String> filterDims = new ArrayList<>(16);
    private List<IMultiAreaSetting> areaRanges = new ArrayList<>(16);

    @Override
    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    @Override
    public TemplateBaseInfo getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    public void setTemplateBaseInfo(TemplateBaseInfo templateBaseInfo) {
        this.templateBaseInfo = templateBaseInfo;
    }

    @Override
    public List<IPageDimensionEntry> getPagemembentry() {
        return pagemembentry;
    }

    public void setPagemembentry(List<IPageDimensionEntry> pagemembentry) {
        this.pagemembentry = pagemembentry;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    public void setDimemsionViews(Map<String, Long> dimemsionViews) {
        this.dimemsionViews = dimemsionViews;
    }

    @Override
    public List<String> getFilterDims() {
        return filterDims;
    }

    public void setFilterDims(List<String> filterDims) {
        this.filterDims = filterDims;
    }

    public List<IMultiAreaSetting> getAreaRanges() {
        return areaRanges;
    }

    public void setAreaRanges(List<IMultiAreaSetting> areaRanges) {
        this.areaRanges = areaRanges;
    }
}
