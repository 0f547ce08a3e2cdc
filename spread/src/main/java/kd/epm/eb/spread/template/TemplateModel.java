/*
 * Holds a report template and builds one from the database. load reads the eb_templateentity row
 * and picks FixTemplateModel for templatetype "fix", this class otherwise. It then fills the base
 * info, page dimensions, filter dimensions and the eb_templatemember members grouped by area and
 * dimension. Only after that does it let the fixed template load its areas, or this class build
 * its AreaRangeEntry, which copies the members of area "". getReportRelationList and
 * initDimensionViewsFromDataSet query again on each call and rely on the base info that load sets.
 */
package kd.epm.eb.spread.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.examine.request.ReportRelation;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.arearangedim.AreaRangeEntry;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * A dynamic template, and the parts every template shares; load reads a template from its
 * eb_templateentity row (templatetype "fix" gives a FixTemplateModel).
 */
public class TemplateModel implements ITemplateModel {

    public static final String DYNAMIC = "dynamic";

    private Long modelId;
    private TemplateBaseInfo templateBaseInfo;
    /**
     * These start empty and mutable so load can add to them directly.
     */
    private List<IPageDimensionEntry> pagemembentry = new ArrayList<>(16);
    private Map<String, Long> dimemsionViews = new HashMap<>(16);
    private List<String> filterDims = new ArrayList<>(16);
    /** area (first cell of a fixed template's area, or empty) -> dimension -> row and column members */
    private Map<String, Map<String, List<Member>>> rowColMembers = new LinkedHashMap<>(16);
    /** a dynamic template's row and column dimensions (its members are those of area "") */
    private AreaRangeEntry areaRangeEntry;
    /**
     * Only loadAreaRangeEntry sets this field, so on the fixed path of load it stays false.
     */
    private boolean isHideMetric;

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

    public Map<String, Map<String, List<Member>>> getRowColMembers() {
        return rowColMembers;
    }

    @Override
    public void initDimensionViewsFromDataSet() {
        // Views the template already has win, since putIfAbsent adds only dimensions not yet
        // mapped; modelId and the base info must be set first.
        ModelCacheContext.getOrCreate(modelId).getViewsByDataSet(templateBaseInfo.getDatasetID())
                .forEach(dimemsionViews::putIfAbsent);
    }

    @Override
    public Map<String, List<ReportRelation>> getReportRelationList(Long modelId, MemberPropCache memberPropCache,
                                                                   Map<String, Map<String, String>> varValues) {
        Map<String, List<ReportRelation>> relations = new LinkedHashMap<>(16);
        // Rows come sorted by id, and the LinkedHashMap keeps areas in the order they first
        // appear.
        for (DynamicObject row : QueryServiceHelper.query("eb_templateexamine", "arearange,examine,examine.number",
                new QFilter("template", "=", templateBaseInfo.getId()).toArray(), "id")) {
            String area = row.getString("arearange");
            // Groups by arearange, so two rows for the same area end up as one key with two
            // relations.
            relations.computeIfAbsent(area, k -> new ArrayList<>(4))
                    .add(new ReportRelation(row.getLong("examine"), row.getString("examine.number"), area));
        }
        return relations;
    }

    /** The template of the id, or null when it has no row. */
    public static ITemplateModel load(Long templateId) {
        DynamicObject row = QueryServiceHelper.queryOne("eb_templateentity",
                "id,model,dataset,bizmodel,templatetype,pagedims,filterdims,rowdims,coldims,rowprops,metricinrow,ishidemetric", new QFilter("id", "=", templateId).toArray());
        if (row == null) {
            return null;
        }
        // Any templatetype other than "fix", including null, is treated as dynamic.
        boolean fixed = "fix".equals(row.getString("templatetype"));
        TemplateModel template = fixed ? new FixTemplateModel() : new TemplateModel();
        // The model id is set before the page dimensions, which resolve their ids through this
        // model's cache.
        template.setModelId(row.getLong("model"));
        TemplateBaseInfo baseInfo = new TemplateBaseInfo();
        baseInfo.setId(templateId);
        baseInfo.setDatasetID(row.getLong("dataset"));
        baseInfo.setBizModel(row.getLong("bizmodel"));
        List<Long> dimRelations = new ArrayList<>(4);
        // No sort is given, so relation order follows the query.
        QueryServiceHelper.query("eb_templatedimrel", "relation", new QFilter("template", "=", templateId).toArray())
                .forEach(rel -> dimRelations.add(rel.getLong("relation")));
        baseInfo.setDimRelations(dimRelations);
        template.setTemplateBaseInfo(baseInfo);
        for (String dimNumber : split(row.getString("pagedims"))) {
            Long dimId = ModelCacheContext.getOrCreate(template.getModelId()).getDimension(dimNumber).getId();
            template.getPagemembentry().add(new PageDimensionEntry(new BaseEntry(dimId, dimNumber)));
        }
        template.getFilterDims().addAll(split(row.getString("filterdims")));
        for (DynamicObject mem : QueryServiceHelper.query("eb_templatemember", "area,dimension,member,memrange",
                new QFilter("template", "=", templateId).toArray(), "seq")) {
            // A null area is stored under "", which the dynamic path reads back.
            String area = mem.getString("area") == null ? "" : mem.getString("area");
            // Groups by area, then by dimension: two rows with a null area and dimension D give
            // rowColMembers[""][D] holding both members in seq order.
            template.getRowColMembers().computeIfAbsent(area, k -> new LinkedHashMap<>(8))
                    .computeIfAbsent(mem.getString("dimension"), k -> new ArrayList<>(8))
                    .add(new Member(mem.getString("dimension"), mem.getString("member"), mem.getInt("memrange")));
        }
        // Runs after the members are grouped, because loadAreaRangeEntry copies from them.
        if (fixed) {
            ((FixTemplateModel) template).loadAreas();
        } else {
            template.loadAreaRangeEntry(row);
        }
        return template;
    }

    @Override
    public AreaRangeEntry getAreaRangeEntry() {
        return areaRangeEntry;
    }

    @Override
    public boolean getIsHideMetric() {
        return isHideMetric;
    }

    /** Row and column dimensions (rowdims, coldims), properties beside row dimensions (rowprops "dim:prop,..."). */
    private void loadAreaRangeEntry(DynamicObject row) {
        areaRangeEntry = new AreaRangeEntry();
        areaRangeEntry.getRowDims().addAll(split(row.getString("rowdims")));
        areaRangeEntry.getColDims().addAll(split(row.getString("coldims")));
        for (String prop : split(row.getString("rowprops"))) {
            String[] dimProp = prop.split(":");
            // Splits each entry at ":", so "D:p1,D:p2" gives D -> [p1, p2].
            areaRangeEntry.getRowProperties().computeIfAbsent(dimProp[0], k -> new ArrayList<>(4)).add(dimProp[1]);
        }
        // Copies the dimension keys of area ""; the member lists are the same objects as in
        // rowColMembers, and without area "" no members are added.
        areaRangeEntry.getMembers().putAll(rowColMembers.getOrDefault("", new LinkedHashMap<>(0)));
        areaRangeEntry.setMetricInRow(row.getBoolean("metricinrow"));
        isHideMetric = row.getBoolean("ishidemetric");
    }

    private static List<String> split(String text) {
        // Splits on commas, trims and drops blanks: " a, ,b" gives [a, b], and null gives an empty
        // list.
        List<String> list = new ArrayList<>(8);
        if (text != null) {
            for (String s : text.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    /** A page dimension of a template. */
    public static class PageDimensionEntry implements IPageDimensionEntry {

        private static final long serialVersionUID = 1L;

        private final IBaseEntry dimension;

        public PageDimensionEntry(IBaseEntry dimension) {
            this.dimension = dimension;
        }

        @Override
        public IBaseEntry getDimension() {
            return dimension;
        }
    }
}
