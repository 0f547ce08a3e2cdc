/*
 * Rebuilds an ISheet from a sheet JSON tree written by ESheetSerializer. readSheet first reads the
 * sheet-level fields, then walks the "tb" array row by row and cell by cell. For each non-empty
 * cell it restores float and style flags, the typed value, the user object and the formula. Full
 * user objects are stored by position when a user object count is present, so later cells can
 * reuse them through an integer index. The fields userObjs and userIndex are reset by each
 * readSheet call.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant.*;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public class ESheetDeSerializer {
    /**
     * Table of full user objects in the order they were read, sized from the sheet's user object
     * count; null when the sheet has no count.
     */
    private UserObject[] userObjs = null;
    private int userIndex = 0;
    /**
     * Used only to build Calendar values, so they follow the context's time zone and locale.
     */
    protected DeserializationContext deserializationContext;

    public ESheetDeSerializer(DeserializationContext deserializationContext) {
        this.deserializationContext = deserializationContext;
    }

    /**
     * Name, real max rows and real max columns must exist; with Jackson's get a missing field
     * gives null and asText or asInt would fail.
     */
    public ISheet readSheet(JsonNode sheetNode) {
        ISheet sheet = new ESheet(sheetNode.get(SHEET_NAME).asText(), sheetNode.get(REALMAXROWS).asInt(),
                sheetNode.get(REALMAXCOLS).asInt());

        sheet.setValueAreaRowStart(sheetNode.get(VALUEAREAROWSTART).asInt());
        sheet.setValueAreaColStart(sheetNode.get(VALUEAREACOLSTART).asInt());

        // The dimension starts are optional and stay at the sheet's own default when absent.
        if (sheetNode.get(DIMROWSTART) != null)
            sheet.setDimRowStart(sheetNode.get(DIMROWSTART).asInt());
        if (sheetNode.get(DIMCOLSTART) != null)
            sheet.setDimColStart(sheetNode.get(DIMCOLSTART).asInt());
        // The data-changed flag is read without a null check, unlike the optional fields around
        // it.
        sheet.setIsdatachanged(sheetNode.get(ISDATACHANGED).asBoolean());

        sheet.setStyleCell(sheetNode.get(ISSTYLECELL) == null ? false : sheetNode.get(ISSTYLECELL).asBoolean());

        // Only a textual colWidth is kept; other defaults entries and a numeric colWidth are
        // dropped.
        if (sheetNode.get(DEFAULTS) != null) {
            Object colWidth = sheetNode.get(DEFAULTS).get("colWidth");
            if (colWidth instanceof TextNode) {
                Map<String, Object> sheetDefaults = new HashMap<>(1);
                sheetDefaults.put("colWidth", ((TextNode) colWidth).textValue());
                sheet.setSheetDefaults(sheetDefaults);
            }
        }
        // The count is read before the table because indexed references in the table point into
        // this array; userIndex restarts at 0 for each sheet to match the writer, which restarts
        // its indices per sheet.
        if (sheetNode.get(USER_OBJECT_COUNT) != null) {
            int usercount = sheetNode.get(USER_OBJECT_COUNT).asInt();
            userObjs = new UserObject[usercount];
            userIndex = 0;
        } else {
            userObjs = null;
        }

        readTable(sheet, sheetNode);

        return sheet;
    }

    protected void readTable(ISheet sheet, JsonNode sheetNode) {
        // Row and column are positions in the JSON arrays, so the i-th inner array fills sheet row
        // i.
        Iterator<JsonNode> row_Nodes = sheetNode.get(TABLE).elements();
        int row = 0;
        while (row_Nodes != null && row_Nodes.hasNext()) {
            JsonNode rowNode = row_Nodes.next();
            Iterator<JsonNode> cellNodes = rowNode.elements();
            int col = 0;
            while (cellNodes != null && cellNodes.hasNext()) {
                readCell(cellNodes.next(), sheet, row, col);
                col++;
            }
            row++;
        }
    }

    protected void readCell(JsonNode cellNode, ISheet sheet, int row, int col) {

        // Cells written as {} by the serializer for null cells have no fields and are skipped,
        // which leaves the sheet's own cell untouched.
        if (cellNode != null && cellNode.elements().hasNext()) {

            JsonNode floatcell = cellNode.get(ISFLOATCELL);
            ECell cell = sheet.getECell(row, col);
            // Only the presence of the float marker matters; its value is ignored.
            if (floatcell != null) {
                cell.setFloatCell(true);
            }

            if (cell instanceof StyleCell) {
                if (cellNode.get(TI) != null) {
                    ((StyleCell) cell).setTextIndent(cellNode.get(TI).asInt());
                }
                if (cellNode.get(FM) != null) {
                    ((StyleCell) cell).setFormatter(cellNode.get(FM).asText());
                }
                if (cellNode.get(FT) != null) {
                    ((StyleCell) cell).setFont(cellNode.get(FT).asText());
                }
            }
            // Float status is set first because readUserObject depends on it.
            readCellValue(cell, cellNode);
            readUserObject(cell, cellNode);
            readCellFormula(cell, cellNode);
        }
    }

    protected void readCellFormula(ECell cell, JsonNode cellNode) {
        JsonNode formulaNode = cellNode.get(FORMULA);
        if (formulaNode != null) {
            cell.setFormula(formulaNode.asText());
        }
    }

    protected void readUserObject(ECell cell, JsonNode cellNode) {
        JsonNode userobjnode = cellNode.get(USEROBJECT);

        if (userobjnode != null) {
            // A float cell whose user object is text was byte-serialized whole by the writer and
            // is restored in one step without being indexed.
            if (cell.isFloatCell() && userobjnode instanceof TextNode) {
                cell.setUserObject(
                        (UserObject) ObjectSerialUtil.deSerializedBytes(userobjnode.asText()));
            } else if (userobjnode.canConvertToInt()) {

                // An integer is a back-reference. For example, "ub":0 copies every entry of the
                // first full user object read in this sheet into this cell.
                Map<String, Object> userObj = userObjs[userobjnode.asInt()];
                if (userObj != null) {
                    userObj.forEach((K, V) -> {
                        cell.setUserObject(K, V);
                    });
                }

            } else {
                Iterator<Map.Entry<String, JsonNode>> objIt = userobjnode.fields();
                while (objIt.hasNext()) {
                    Map.Entry<String, JsonNode> entry = objIt.next();
                    JsonNode value = entry.getValue();

                    // Each JSON type is mapped to the matching Java type, and other values are
                    // kept as text.
                    if (value.isInt()) {
                        cell.setUserObject(entry.getKey(), value.asInt());
                    } else if (value.isLong()) {
                        cell.setUserObject(entry.getKey(), value.asLong());
                    } else if (value.isBoolean()) {
                        cell.setUserObject(entry.getKey(), value.asBoolean());
                    } else if (value.isBigDecimal()) {
                        cell.setUserObject(entry.getKey(), value.decimalValue());
                    } else if (!"null".equalsIgnoreCase(value.asText())) {
                        cell.setUserObject(entry.getKey(), value.asText());
                    }
                }
                // Every full object read is recorded in order, matching the writer, which gives
                // each new distinct object the next index.
                if(userObjs != null) {
                    userObjs[userIndex] = cell.getUserObject();
                    userIndex++;
                }
            }
        }
    }

    protected void readCellValue(ECell cell, JsonNode cellNode) {
        JsonNode valueNode = cellNode.get(VALUE);
        if (valueNode != null) {
            CellData cellData = null;
            // An array holds [type code, text]. For a long, for example, the text "123" is parsed
            // by asLong into 123L.
            if (valueNode.isArray()) {
                Iterator<JsonNode> vals = valueNode.elements();
                if (vals.hasNext()) {
                    cellData = new CellData();
                    int vt = vals.next().intValue();
                    // A non-empty array is assumed to have a second element.
                    JsonNode valNode = vals.next();
                    Variant v;
                    // vt is the variant type code written by ESheetSerializer
                    switch (vt) {
                    case Variant.VT_INT:
                        v = new Variant(valNode.asInt(), vt);
                        break;
                    case Variant.VT_LONG:
                        v = new Variant(valNode.asLong(), vt);
                        break;
                    case Variant.VT_BOOLEAN:
                        v = new Variant(valNode.asBoolean(), vt);
                        break;
                    case Variant.VT_STRING:
                        v = new Variant(valNode.textValue(), vt);
                        break;
                    case Variant.VT_DECIMAL:
                        // Decimals in array form are parsed from their text.
                        v = new Variant(new BigDecimal(valNode.textValue()), vt);
                        break;
                    case Variant.VT_DATE:
                        // The text is taken as epoch milliseconds for both date and calendar
                        // types.
                        v = new Variant(new Date(valNode.asLong()), vt);
                        break;
                    case Variant.VT_CALENDAR:
                        Calendar cal = deserializationContext.constructCalendar(new Date(valNode.asLong()));
                        v = new Variant(cal, vt);
                        break;
                    default:
                        // Unknown type codes keep the text under the given code.
                        v = new Variant(valNode.textValue(), vt);
                    }
                    cellData.setData(v);
                }
            } else {
                // A bare number is the writer's shorthand for a decimal value.
                cellData = new CellData();
                cellData.setData(new Variant(valueNode.decimalValue(), Variant.VT_DECIMAL));
            }
            // An empty value array leaves cellData null, and that null is still set on the cell.
            cell.setCellData(cellData);
        }
    }


}
