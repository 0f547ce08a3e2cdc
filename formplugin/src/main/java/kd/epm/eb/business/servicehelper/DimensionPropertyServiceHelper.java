/*
 * Looks up the custom properties of a model's dimensions in eb_customproperty and groups them by
 * dimension number. A single shared instance with no fields serves every caller.
 */
package kd.epm.eb.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * The extended properties of a model's dimensions (eb_customproperty).
 */
public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /** Dimension number to its properties in order, for the given dimensions that have any. */
    public Map<String, List<PropertyObj>> queryDimensionPropertysByNum(Long modelId, Collection<String> dimNumbers) {
        Map<String, List<PropertyObj>> result = new LinkedHashMap<>(16);
        // A null model id, or a null or empty list of numbers, returns an empty but still mutable
        // map without running a query.
        if (modelId == null || dimNumbers == null || dimNumbers.isEmpty()) {
            return result;
        }
        // Only rows of this model whose dimension number is in the given list match; the numbers
        // are copied into a list for the in filter.
        QFilter filter = new QFilter("model", "=", modelId).and("dimension.number", "in", new ArrayList<>(dimNumbers));
        // Rows come sorted by dseq, so each dimension's list keeps that order, and the
        // LinkedHashMap keeps dimensions in the order of their first row.
        for (DynamicObject row : QueryServiceHelper.query("eb_customproperty", "number,name,dimension.number",
                filter.toArray(), "dseq")) {
            // A dimension with no rows gets no key: asking for Entity and Account when only
            // Account has properties yields a map with one key.
            result.computeIfAbsent(row.getString("dimension.number"), k -> new ArrayList<>(4))
                    .add(new PropertyObj(row.getString("number"), row.getString("name")));
        }
        return result;
    }
}
