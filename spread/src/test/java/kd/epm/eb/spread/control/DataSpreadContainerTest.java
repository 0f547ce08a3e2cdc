/*
 * Checks how DataSpreadContainer fills its data map, keyed as row, '#' and column letters. Cells
 * arrive either as {r, c, v} maps through updateCellValue or as ECells through updateCellValue2.
 * The tests also check how its helpers read /OADate(n)/ text as a day count in the JVM's default
 * zone.
 */
package kd.epm.eb.spread.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import example.Example;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

class DataSpreadContainerTest {

    @Test
    void updateCellValueAndUpdateCellValue2() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is set to a zone behind UTC here and restored in
        // finally. The expected 2020-01-01 for day 43831 is therefore checked where local and UTC
        // dates differ around midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Column 27 is keyed AB (25 is Z, 26 is AA). The entry with no v gets no key, and
            // "/OADate()/", having no number, stays as text in both paths.
            Map<String, Object> out = Example.dataContainer("[{r:0,c:0,v:\"/OADate()/\"},{r:0,c:1,v:12.5},{r:2,c:27,v:\"/OADate(43831)/\"},{r:1,c:0}]");
            Map<String, Object> expected = new HashMap<>();
            expected.put("0#A", "/OADate()/");
            expected.put("0#B", 12.5);
            expected.put("2#AB", "2020-01-01");
            assertEquals(expected, out.get("updateCellValue"));
            assertEquals(expected, out.get("updateCellValue2"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void oaDatesCountDaysInTheDefaultZone() {
        assertEquals("43831.5", DataSpreadContainer.getOADate("x/OADate(43831.5)/y"));
        assertNull(DataSpreadContainer.getOADate("43831"));
        assertNull(DataSpreadContainer.oaDateToDate(null));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Day 25569 is 1970-01-01, and the .5 fraction adds twelve hours to local midnight.
        assertEquals("1970-01-01 00:00", local.format(DataSpreadContainer.oaDateToDate("/OADate(25569)/")));
        assertEquals("2020-01-01 00:00", local.format(DataSpreadContainer.oaDateToDate("/OADate(43831)/")));
        assertEquals("2020-01-01 12:00", local.format(DataSpreadContainer.oaDateToDate("/OADate(43831.5)/")));
    }

    @Test
    void entriesAreSkippedOrKeptAsTheRulesSay() {
        DataSpreadContainer container = new DataSpreadContainer();
        container.updateCellValue(null);
        container.updateCellValue(Collections.emptyList());
        Map<String, Object> text = new HashMap<>();
        text.put("r", 3);
        text.put("c", 0);
        text.put("v", "plain text");
        Map<String, Object> noCol = new HashMap<>();
        noCol.put("r", 4);
        noCol.put("v", 1);
        Map<String, Object> later = new HashMap<>(text);
        later.put("v", 7L);
        // The null entry and the one without c are skipped, so only 3#A is kept.
        container.updateCellValue(Arrays.asList(null, text, noCol));
        assertEquals("plain text", container.getDataMap().get("3#A"));
        // A later value for the same cell replaces the earlier one, and the Long 7 is stored as
        // the Double 7.0.
        container.updateCellValue(Collections.singletonList(later));
        assertEquals(7.0, container.getDataMap().get("3#A"));
        assertEquals(1, container.getDataMap().size());

        ECell decimal = new ECell(0, 25);
        decimal.setValue(new BigDecimal("0.12345678901234567890"));
        ECell bool = new ECell(1, 26);
        bool.setValue(true);
        List<ECell> cells = Arrays.asList(decimal, bool, new ECell(2, 0));
        container.updateCellValue2(cells);
        // The 20-digit BigDecimal is stored as the nearest double, and an ECell with no value adds
        // no key.
        assertEquals(0.12345678901234568, container.getDataMap().get("0#Z"));
        assertEquals(Boolean.TRUE, container.getDataMap().get("1#AA"));
        assertTrue(!container.getDataMap().containsKey("2#A"));
    }
}
