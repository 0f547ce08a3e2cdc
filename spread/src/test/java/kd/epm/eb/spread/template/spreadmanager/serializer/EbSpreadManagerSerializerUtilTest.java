/*
 * Checks EbSpreadManagerSerializerUtil.toJson on managers built by Example. It covers the
 * top-level fields toJson writes, the manager it embeds as a serialized string under "sm", and the
 * sheets under "book", which Example.readSheets reads back for a cell-by-cell comparison. The
 * first test runs both with and without the new serial, which differ in how user objects are
 * written. The second checks that each value type keeps its vt and value.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.Example;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

class EbSpreadManagerSerializerUtilTest {

    @BeforeAll
    static void setUp() {
        Example.setUp("stubs/seed/model.sql", 1L);
    }

    @Test
    void writesTheManagerAndReadsItsSheetBack() throws Exception {
        for (boolean newSerial : new boolean[]{false, true}) {
            EbSpreadManager sm = Example.spreadManager(newSerial);
            String json = EbSpreadManagerSerializerUtil.toJson(sm);
            JsonNode root = new ObjectMapper().readTree(json);
            // 3 and 2 are the metric column index and the default display type that
            // Example.spreadManager sets. The metric row index is never set, so its key is absent
            // rather than JSON null.
            assertEquals(3, root.get("metricColIndex").asInt());
            assertNull(root.get("metricRowIndex"));
            assertEquals(2, root.get("mdt").asInt());
            assertEquals("51", root.get("dimemsionViews").get("Entity").asText());
            assertNotNull(sm.getEbook());
            // The embedded manager reads back without an ebook while the original keeps its own,
            // so the cells travel only under "book". Its business model 61 and model number
            // survive the trip.
            EbSpreadManager back = (EbSpreadManager) ObjectSerialUtil.deSerializedBytes(root.get("sm").asText());
            assertNull(back.getEbook());
            assertEquals(Long.valueOf(61L), back.getBusModelid());
            assertEquals("M01", back.getModelobj().getNumber());
            // tb[1][2] is the cell holding 7L with a Metric user object. Only with the new serial
            // is its ub written as an int and userobjectcount written on the sheet.
            JsonNode firstMetricCell = root.get("book").get(0).get("tb").get(1).get(2);
            assertEquals(newSerial, firstMetricCell.get("ub").isInt());
            assertEquals(newSerial, root.get("book").get(0).has("userobjectcount"));

            ISheet sheet = Example.readSheets(json).get(0);
            ISheet orig = sm.getEbook().getSheet(0);
            assertEquals(orig.getRealMaxRows(), sheet.getRealMaxRows());
            assertEquals(1, sheet.getValueAreaRowStart());
            assertTrue(sheet.isStyleCell());
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 4; c++) {
                    // (0, 0) is the only cell of the 3 by 4 grid that Example.spreadManager never
                    // fills, so it is skipped.
                    if (r == 0 && c == 0) {
                        continue;
                    }
                    StyleCell a = (StyleCell) orig.getECell(r, c);
                    StyleCell b = (StyleCell) sheet.getECell(r, c);
                    assertEquals(a.getUserObject(), b.getUserObject(), r + "," + c);
                    assertEquals(a.getFormula(), b.getFormula());
                    assertEquals(a.getTextIndent(), b.getTextIndent());
                    assertEquals(a.getFont(), b.getFont());
                    assertEquals(a.getFormatter(), b.getFormatter());
                }
            }
            assertEquals("Product revenue", sheet.getECell(0, 1).getValue());
            assertEquals(3, sheet.getECell(2, 1).getValue());
            assertEquals(Boolean.TRUE, sheet.getECell(2, 2).getValue());
        }
    }

    @Test
    void typeCodesSurviveTheRoundTrip() throws Exception {
        EbSpreadManager sm = new EbSpreadManager();
        sm.setEbook(new EBook(new String[]{"S"}));
        ISheet sheet = sm.getEbook().getSheet(0);
        sheet.setSheetDefaults(Collections.singletonMap("colWidth", 120));
        Calendar cal = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30);
        Object[] values = {-42, "text", false, 9000000000L, new BigDecimal("0.12345678901234567890"),
                new Date(1706745600000L), cal};
        for (int c = 0; c < values.length; c++) {
            sheet.getECell(0, c).setValue(values[c]);
        }
        ECell floatCell = sheet.getECell(1, 0);
        floatCell.setFloatCell(true);
        floatCell.setUserObject("scope", "A0101");
        floatCell.setUserObject("id", 2003L);

        ISheet back = Example.readSheets(EbSpreadManagerSerializerUtil.toJson(sm)).get(0);
        int[] codes = {3, 7, 8, 9, 10, 12, 13};
        for (int c = 0; c < values.length; c++) {
            assertEquals(codes[c], back.getECell(0, c).getVariant().getVt(), "col " + c);
        }
        assertEquals(-42, back.getECell(0, 0).getValue());
        assertEquals("text", back.getECell(0, 1).getValue());
        assertEquals(Boolean.FALSE, back.getECell(0, 2).getValue());
        assertEquals(9000000000L, back.getECell(0, 3).getValue());
        // BigDecimal.equals also compares scale. The value comes back with its trailing zero
        // dropped, at scale 19 rather than the 20 it was set with.
        assertEquals(new BigDecimal("0.1234567890123456789"), back.getECell(0, 4).getValue());
        assertEquals(values[5], back.getECell(0, 5).getValue());
        // Compared by instant, since Calendar.equals also compares the time zone and other
        // settings.
        assertEquals(cal.getTimeInMillis(), ((Calendar) back.getECell(0, 6).getValue()).getTimeInMillis());
        // The int default comes back as the text "120". isStyleCell reads false because it was
        // never set on this sheet.
        assertEquals("120", back.getSheetDefaults().get("colWidth"));
        assertFalse(back.isStyleCell());

        ECell floatBack = back.getECell(1, 0);
        assertTrue(floatBack.isFloatCell());
        // Both user objects set on the float cell come back inside a UserObject, with the id still
        // a Long.
        assertTrue(floatBack.getUserObject() instanceof UserObject);
        assertEquals(2003L, floatBack.getUserObject("id"));
        assertEquals("A0101", floatBack.getUserObject("scope"));
    }
}
