package kd.epm.eb.spread.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;

/**
 * State a report's lock rules ask for: its dimension relations (those of its template,
 * eb_templatedimrel), whether its plan is closed (eb_reportscheme) and whether its task can be used
 * (eb_task).
 */
public class ReportHelper {

    /**
     * Page-cache key prefix. The full key is this prefix plus the process id, so each process
     * keeps one entry per view.
     */
    private static final String DIM_RELATION_CACHE = "dimRelation_";

    /**
     * The relation ids of the report's template, kept in the page cache of the view.
     */
    public static List<Long> getDimRelation(IFormView view, Long processId) {
        // A null process gives the shared immutable empty list and runs no query, so callers must
        // not add to the result.
        if (processId == null) {
            return Collections.emptyList();
        }
        // Without a view nothing is read or written in the cache, and every call queries.
        String cached = view != null ? view.getPageCache().get(DIM_RELATION_CACHE + processId) : null;
        List<Long> ids = new ArrayList<>(4);
        if (cached != null) {
            for (String id : cached.split(",")) {
                // An empty cached text splits to one empty piece. Skipping it lets the empty text
                // mean "no relations", so that case is not queried again.
                if (!id.isEmpty()) {
                    ids.add(Long.parseLong(id));
                }
            }
            return ids;
        }
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "template",
                new QFilter("id", "=", processId).toArray());
        // A missing process gives no relations, and that empty result is still cached below.
        if (process != null) {
            for (DynamicObject row : QueryServiceHelper.query("eb_templatedimrel", "relation",
                    new QFilter("template", "=", process.getLong("template")).toArray())) {
                ids.add(row.getLong("relation"));
            }
        }
        if (view != null) {
            StringBuilder text = new StringBuilder();
            // Joins the ids with commas: [11, 12] gives "11,12", and no ids give "".
            ids.forEach(id -> text.append(text.length() == 0 ? "" : ",").append(id));
            view.getPageCache().put(DIM_RELATION_CACHE + processId, text.toString());
        }
        return ids;
    }

    /**
     * Dimension number -> the report's relations it takes part in.
     */
    public static Map<String, Set<String>> getDimRelationMap(IFormView view, Long processId) {
        List<Long> ids = getDimRelation(view, processId);
        // No relations returns the immutable empty map and skips the model lookup.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "model,template.bizmodel",
                new QFilter("id", "=", processId).toArray());
        return DimensionRelationUtils.getRelationMap(process.getLong("model"), process.getLong("template.bizmodel"), ids);
    }

    /**
     * The given id is matched against eb_reportscheme ids. A missing row counts as not closed.
     */
    public static boolean isRptSchemeClosed(Long processId) {
        DynamicObject scheme = QueryServiceHelper.queryOne("eb_reportscheme", "isclosed",
                new QFilter("id", "=", processId).toArray());
        return scheme != null && scheme.getBoolean("isclosed");
    }

    /**
     * A task that is missing or disabled cannot be used.
     */
    public static boolean isTaskUnable(Long processId) {
        // A null id counts as usable, unlike an id with no eb_task row, which counts as unusable.
        if (processId == null) {
            return false;
        }
        DynamicObject task = QueryServiceHelper.queryOne("eb_task", "enable", new QFilter("id", "=", processId).toArray());
        return task == null || !task.getBoolean("enable");
    }

    private ReportHelper() {
    }
}
