/*
 * Builds the report a dynamic template describes onto a spread manager. It sets the manager's
 * model entry, caches, permission cache and dimension views, then expands each row and column
 * dimension's scopes into member lists. The members of each axis are crossed into combinations:
 * column headers go one sheet row per column dimension, and row headers one sheet column per row
 * dimension plus its property columns. Each combination's members are stored on the manager so
 * that sheet positions can be mapped back to members. It also records where the metric sits, the
 * indent levels of one member tree, and the metric data types. build appends to the manager's
 * lists, so running it twice on one manager duplicates rows and columns.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.MemberPermCache;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.arearangedim.AreaRangeEntry;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.utils.DimPropertyHelper;

/**
 * Lays a dynamic template out on the first sheet of a manager: the column dimensions' members
 * across (one header row per dimension) and the row dimensions' members down (one header column
 * per dimension, then one per extended property shown beside it), from the dimension starts at
 * (0, 0); the value area starts after them. Header cells carry "dimnumber" and "number".
 */
class DynamicReportLayout {

    private final EbSpreadManager manager;
    private final ITemplateModel template;
    private final IModelCacheHelper modelCache;

    DynamicReportLayout(EbSpreadManager manager, ITemplateModel template) {
        this.manager = manager;
        this.template = template;
        // Model cache shared by expand, Indent and the property lookups, obtained once per layout
        // for the template's model.
        this.modelCache = ModelCacheContext.getOrCreate(template.getModelId());
    }

    void build() {
        // Sets the manager's model entry first; getDataLock on the manager reads its id.
        manager.initModelObj(template);
        manager.setModelCacheHelper(modelCache);
        // Member permission cache for the user of the current request, kept in a transient field
        // of the manager.
        manager.setMemberPerm(new MemberPermCache(template.getModelId(), RequestContext.get().getCurrUserId()));
        // Without base info the dataset and business model ids stay unset and dimension views are
        // not loaded from the dataset.
        if (template.getTemplateBaseInfo() != null) {
            manager.setDatasetid(template.getTemplateBaseInfo().getDatasetID());
            manager.setBusModelid(template.getTemplateBaseInfo().getBizModel());
        }
        if (template.getTemplateBaseInfo() != null && template.getTemplateBaseInfo().getDatasetID() != null) {
            template.initDimensionViewsFromDataSet();
        }
        // Copies the views in before expand runs, because expand reads each dimension's view from
        // the manager, not from the template.
        manager.getDimemsionViews().putAll(template.getDimemsionViews());
        AreaRangeEntry area = template.getAreaRangeEntry();
        // With no area the manager keeps only its model, caches and views, and the sheet is left
        // untouched.
        if (area == null) {
            return;
        }
        Map<String, List<Member>> expanded = new LinkedHashMap<>(16);
        List<String> dims = new ArrayList<>(area.getRowDims());
        dims.addAll(area.getColDims());
        for (String dim : dims) {
            List<Member> members = expand(dim, area);
            expanded.put(dim, members);
            LinkedHashSet<String> numbers = new LinkedHashSet<>();
            members.forEach(m -> numbers.add(m.getNumber()));
            // Stores member numbers in the expanded order, which is also the header order.
            manager.getAlldimensionWithMembers().put(dim, numbers);
        }
        // Null when Metric is neither a row nor a column dimension; loadMetricDatatypes then
        // returns at once.
        loadMetricDatatypes(expanded.get(SysDimensionEnum.Metric.getNumber()));

        ISheet sheet = manager.getEbook().getSheet(0);
        List<String> colDims = area.getColDims();
        List<String> rowDims = area.getRowDims();
        // For example, column dims [Period, Metric] give value row start 2, and row dims [Entity,
        // Account] where Account shows 2 properties give value column start 2 + 2 = 4.
        int valueRowStart = colDims.size();
        int valueColStart = rowDims.size();
        for (String dim : rowDims) {
            valueColStart += area.getRowProperties().getOrDefault(dim, Collections.emptyList()).size();
        }
        sheet.setDimRowStart(0);
        sheet.setDimColStart(0);
        sheet.setValueAreaRowStart(valueRowStart);
        sheet.setValueAreaColStart(valueColStart);
        // Copies, so later changes to the area's lists do not reach the manager.
        manager.setColpartitionDims(new ArrayList<>(colDims));
        manager.setRowpartitionDims(new ArrayList<>(rowDims));

        List<List<Member>> cols = product(colDims, expanded);
        List<List<Member>> rows = product(rowDims, expanded);
        // Combination j goes to sheet column valueColStart + j, and its k-th member goes on sheet
        // row k, the header row of column dimension k.
        for (int j = 0; j < cols.size(); j++) {
            List<CellDimMember> cellDimMembers = new ArrayList<>(colDims.size());
            for (int k = 0; k < colDims.size(); k++) {
                Member member = cols.get(j).get(k);
                headerCell(sheet.getECell(k, valueColStart + j), colDims.get(k), member);
                cellDimMembers.add(new CellDimMember(member.getNumber(), false));
            }
            manager.getColpartitionDimMems().add(cellDimMembers);
        }
        String metric = SysDimensionEnum.Metric.getNumber();
        // The metric counts as a row dimension only when the area says so and Metric is among the
        // row dims; otherwise its header row index is its position in the column dims, which
        // equals its sheet row because column headers start at row 0. If it is on neither axis,
        // both indexes stay null.
        if (Boolean.TRUE.equals(area.isMetricInRow()) && rowDims.contains(metric)) {
            manager.setMetricColIndex(columnOf(area, metric));
        } else if (colDims.contains(metric)) {
            manager.setMetricRowIndex(colDims.indexOf(metric));
        }
        String indentDim = getIndentDim(rowDims, expanded);
        // Only the first multi-level row dimension is indented; indentDim and indent are both null
        // or both set.
        Indent indent = indentDim == null ? null : new Indent(expanded.get(indentDim), manager.getDimemsionViews().get(indentDim));
        // Property values keyed by member id, "#" and property number, so a member repeated on
        // many rows is looked up once per property.
        Map<String, String> propValues = new HashMap<>(16);
        for (int i = 0; i < rows.size(); i++) {
            int row = valueRowStart + i;
            List<CellDimMember> cellDimMembers = new ArrayList<>(rowDims.size());
            // Walks across each dimension's cell and then its property cells, matching the
            // valueColStart sum computed above.
            int col = 0;
            for (int k = 0; k < rowDims.size(); k++) {
                String dim = rowDims.get(k);
                Member member = rows.get(i).get(k);
                ECell cell = sheet.getECell(row, col++);
                headerCell(cell, dim, member);
                // Only dimension members are added, none flagged as property, so each list lines
                // up with rowDims one to one.
                cellDimMembers.add(new CellDimMember(member.getNumber(), false));
                if (dim.equals(indentDim)) {
                    indent.apply(cell, member);
                }
                for (String prop : area.getRowProperties().getOrDefault(dim, Collections.emptyList())) {
                    ECell propCell = sheet.getECell(row, col++);
                    String value = propValues.computeIfAbsent(member.getId() + "#" + prop, key -> DimPropertyHelper.getMemberPropertyValue(
                            member.getId(), modelCache.getDimension(dim).getId(), prop));
                    propCell.setValue(value);
                    propCell.setUserObject("typenum", prop);
                }
            }
            manager.getRowpartitionDimMems().add(cellDimMembers);
        }
        // every value cell is made, so the sheet reaches its real size
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < cols.size(); j++) {
                sheet.getECell(valueRowStart + i, valueColStart + j);
            }
        }
    }

    /** The members of a dimension's scopes, each range expanded through the view, in order and once. */
    private List<Member> expand(String dim, AreaRangeEntry area) {
        // The view id is null when the dimension has no view; it is passed on as is.
        Long viewId = manager.getDimemsionViews().get(dim);
        LinkedHashMap<String, Member> members = new LinkedHashMap<>(16);
        for (kd.epm.eb.common.model.Member scope : area.getMembers(dim)) {
            for (Member member : modelCache.getMember(dim, viewId, scope.getNumber(), scope.getRange())) {
                // putIfAbsent keeps the first occurrence, so members reached by two scopes appear
                // once, at the position the earlier scope gave them.
                members.putIfAbsent(member.getNumber(), member);
            }
        }
        return new ArrayList<>(members.values());
    }

    /**
     * Cross product of the dimensions' member lists in dimension order: E has [E1, E2] and A has
     * [A1, A2, A3] gives 6 combinations, E1A1, E1A2, E1A3, E2A1 and so on. A dimension with no
     * members empties the result, and no dimensions gives an empty list rather than one empty
     * combination, so that axis gets no headers.
     */
    private static List<List<Member>> product(List<String> dims, Map<String, List<Member>> expanded) {
        List<List<Member>> result = new ArrayList<>(16);
        result.add(new ArrayList<>(dims.size()));
        for (String dim : dims) {
            List<List<Member>> next = new ArrayList<>(result.size() * 4);
            for (List<Member> prefix : result) {
                for (Member member : expanded.get(dim)) {
                    List<Member> combination = new ArrayList<>(prefix);
                    combination.add(member);
                    next.add(combination);
                }
            }
            result = next;
        }
        return dims.isEmpty() ? new ArrayList<>(0) : result;
    }

    private void headerCell(ECell cell, String dim, Member member) {
        // With showNumber the text is the number, a space and the name, for example "1001 Cash";
        // otherwise just the name.
        cell.setValue(manager.isShowNumber() ? member.getNumber() + " " + member.getName() : member.getName());
        cell.setUserObject("dimnumber", dim);
        cell.setUserObject("number", member.getNumber());
    }

    /**
     * Sheet column of a row dimension's header, counting each earlier dimension's property
     * columns: rows [Entity, Metric] with one Entity property give 2. Returns -1 when absent.
     */
    private static int columnOf(AreaRangeEntry area, String dim) {
        int col = 0;
        for (String rowDim : area.getRowDims()) {
            if (rowDim.equals(dim)) {
                return col;
            }
            col += 1 + area.getRowProperties().getOrDefault(rowDim, Collections.emptyList()).size();
        }
        return -1;
    }

    /** The first row dimension whose members span more than one level (a member tree). */
    private static String getIndentDim(List<String> rowDims, Map<String, List<Member>> expanded) {
        for (String dim : rowDims) {
            List<Member> members = expanded.get(dim);
            // A dimension whose members all sit on one level, or that has no members, is not
            // chosen.
            if (members.stream().mapToInt(Member::getLevel).distinct().count() > 1) {
                return dim;
            }
        }
        return null;
    }

    /** Indent by the level below the highest member shown; a parent of a shown member starts a group. */
    private class Indent {

        private final int top;
        private final Set<String> parents = new HashSet<>(16);

        Indent(List<Member> shown, Long viewId) {
            // The highest level shown is the smallest level number; the 0 default is never used,
            // since the chosen dimension has members on at least two levels.
            top = shown.stream().mapToInt(Member::getLevel).min().orElse(0);
            for (Member m : shown) {
                // Collects the parent of every shown member in the view, whether or not that
                // parent is shown itself.
                Member parent = modelCache.getParent(viewId, m);
                if (parent != null) {
                    parents.add(parent.getNumber());
                }
            }
        }

        void apply(ECell cell, Member member) {
            // Cells are grouped by depth below the top: with top 2, a level 4 member's cell goes
            // under key 2.
            manager.getIndentcells().computeIfAbsent(member.getLevel() - top, k -> new ArrayList<>(16)).add(cell);
            if (parents.contains(member.getNumber())) {
                // Rows are keyed by sheet row; only rows whose member is a parent of a shown
                // member get an entry.
                manager.getIndentParents().put(cell.getRow(), Boolean.FALSE);
            }
        }
    }

    private void loadMetricDatatypes(List<Member> metrics) {
        if (metrics == null || metrics.isEmpty()) {
            return;
        }
        List<String> numbers = new ArrayList<>(metrics.size());
        metrics.forEach(m -> numbers.add(m.getNumber()));
        // Limits the query to metric members of this template's model whose numbers were expanded.
        QFilter filter = new QFilter("model", "=", template.getModelId())
                .and("dimension.number", "=", SysDimensionEnum.Metric.getNumber()).and("number", "in", numbers);
        for (DynamicObject row : QueryServiceHelper.query("epm_member", "number,datatype", filter.toArray())) {
            String dataType = row.getString("datatype");
            if (dataType != null && !dataType.isEmpty()) {
                // Rows with a null or empty data type are skipped; a non-numeric one makes
                // Integer.valueOf throw NumberFormatException.
                manager.getMetricDatatypeMap().put(row.getString("number"), Integer.valueOf(dataType));
            }
        }
    }
}
