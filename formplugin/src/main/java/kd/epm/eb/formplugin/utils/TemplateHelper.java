package kd.epm.eb.formplugin.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.arearangedim.AreaRangeEntry;

public class TemplateHelper {

    /**
     * The row dimensions, then the column dimensions of a dynamic template, each with the numbers
     * of the members the template names for it; empty for a template without an area entry.
     */
    public static Map<String, List<String>> getRowColDimMemsMap(ITemplateModel templateModel) {
        // A null template and a template without an area entry both return the immutable empty
        // map, so callers cannot add to that result.
        AreaRangeEntry entry = templateModel == null ? null : templateModel.getAreaRangeEntry();
        if (entry == null) {
            return Collections.emptyMap();
        }
        // LinkedHashMap keeps the row dimensions ahead of the column dimensions. A dimension named
        // in both lists keeps its row position.
        Map<String, List<String>> map = new LinkedHashMap<>(16);
        List<String> dims = new ArrayList<>(entry.getRowDims());
        dims.addAll(entry.getColDims());
        for (String dim : dims) {
            List<String> numbers = new ArrayList<>(8);
            for (Member member : entry.getMembers(dim)) {
                numbers.add(member.getNumber());
            }
            map.put(dim, numbers);
        }
        return map;
    }
}
