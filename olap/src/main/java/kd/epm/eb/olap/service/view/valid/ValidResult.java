/*
 * Collects problems per row in a TreeMap, so getValidResults lists rows in ascending order.
 */
package kd.epm.eb.olap.service.view.valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Problems found while reading one workbook, by row number.
 */
public class ValidResult<T> {

    private final Map<Integer, List<T>> validResults = new TreeMap<>();

    public void addValidResult(int rowIndex, T result) {
        // Creates a row's list on its first problem. A row therefore appears only once something
        // is added to it, and isOk stays true until then.
        validResults.computeIfAbsent(rowIndex, k -> new ArrayList<>(1)).add(result);
    }

    public boolean isOk() {
        return validResults.isEmpty();
    }

    public Map<Integer, List<T>> getValidResults() {
        return validResults;
    }
}
