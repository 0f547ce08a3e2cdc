package kd.epm.eb.common.utils;

import java.util.Map;

/**
 * The dimension view a template uses: its view map holds a dimension's view under "dim#areaIndex"
 * for one area of a fixed template and under the dimension number for the whole template.
 */
public class DimensionViewServiceHelper {

    public static Long getViewId(Map<String, Long> dimensionViews, String dimNumber, String areaIndex) {
        // A null map or dimension number gives null, as does an unmapped dimension.
        if (dimensionViews == null || dimNumber == null) {
            return null;
        }
        // An entry under "dim#areaIndex" wins; a null or empty area index or a missing entry falls
        // back to the whole-template key.
        if (areaIndex != null && !areaIndex.isEmpty()) {
            Long viewId = dimensionViews.get(dimNumber + "#" + areaIndex);
            if (viewId != null) {
                return viewId;
            }
        }
        return dimensionViews.get(dimNumber);
    }

    /**
     * The same lookup for a template of the dataset.
     */
    public static Long getViewId(Map<String, Long> dimensionViews, Long datasetId, String dimNumber, String areaIndex) {
        return getViewId(dimensionViews, dimNumber, areaIndex);
    }

    private DimensionViewServiceHelper() {
    }
}
