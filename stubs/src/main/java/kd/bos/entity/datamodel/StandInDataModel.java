// Stand-in for the platform's form data model: entry rows in memory; a row value goes to the entry whose rows were last created or cleared.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInDataModel implements IDataModel {

    private final Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<>();
    private String currentEntry;

    /**
     * Empty here: this model raises no change events, while the platform's model holds back
     * property-change handling between beginInit and endInit.
     */
    public void beginInit() {
    }

    public void endInit() {
    }

    private List<Map<String, Object>> rows(String entryKey) {
        currentEntry = entryKey;
        return entries.computeIfAbsent(entryKey, k -> new ArrayList<>());
    }

    private int createNewEntryRow(String entryKey) {
        List<Map<String, Object>> rows = rows(entryKey);
        rows.add(new LinkedHashMap<>());
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            created[i] = createNewEntryRow(entryKey);
        }
        return created;
    }

    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
    }

    public void setValue(String field, Object value, int row) {
        entries.get(currentEntry).get(row).put(field, value);
    }

    public Map<String, List<Map<String, Object>>> getEntries() {
        return entries;
    }
}
