package kd.epm.eb.spread.template;

import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * A report template: its model, base info, page dimensions, dimension views and filter dimensions.
 */
public interface ITemplateModel {

    Long getModelId();

    TemplateBaseInfo getTemplateBaseInfo();

    List<IPageDimensionEntry> getPagemembentry();

    Map<String, Long> getDimemsionViews();

    List<String> getFilterDims();
}
