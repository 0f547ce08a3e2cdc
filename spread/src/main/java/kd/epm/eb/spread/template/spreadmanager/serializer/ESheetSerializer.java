/*
 * Writes one sheet's fields and its cell table into a JSON generator that the caller has opened,
 * in the layout ESheetDeSerializer reads. The generator, serializer provider and the new-serial
 * flag must be set before serialize is called. Each cell is written as an object carrying an
 * optional float marker, its value, its user object, its formula and its style fields. In
 * new-serial mode, identical user objects are written in full once and then referenced by index,
 * and the index map is cleared for each sheet.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant.*;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

public class ESheetSerializer {
    /**
     * Maps a user object's text key to the index of its first full write within the current sheet.
     */
    private Map<String, Integer> userObjIndex = new HashMap<>(16);
    /**
     * Reused buffer for building user object keys, so this serializer is not meant for concurrent
     * use.
     */
    private StringBuilder usobjs = new StringBuilder();
    protected JsonGenerator jsonGenerator;
    protected SerializerProvider serializerProvider;

    private boolean isNewSerial = false;

    public void setNewSerial(boolean isNewSerial){
        this.isNewSerial = isNewSerial;
    }
    public void setJsonGenerator(JsonGenerator jsonGenerator) {
        this.jsonGenerator = jsonGenerator;
    }

    public void setSerializerProvider(SerializerProvider serializerProvider) {
        this.serializerProvider = serializerProvider;
    }

    public void serialize(ISheet sheet) throws IOException, JsonProcessingException {
        writeSheets(sheet);
    }

    protected void writeSheets(ISheet sheet) throws IOException {
        // Indices restart per sheet; the reader also resets its index per sheet.
        userObjIndex.clear();
        jsonGenerator.writeStringField(SHEET_NAME, sheet.getSheetName());
        jsonGenerator.writeNumberField(VALUEAREAROWSTART, sheet.getValueAreaRowStart());
        jsonGenerator.writeNumberField(VALUEAREACOLSTART, sheet.getValueAreaColStart());
        jsonGenerator.writeNumberField(DIMROWSTART, sheet.getDimRowStart());
        jsonGenerator.writeNumberField(DIMCOLSTART, sheet.getDimColStart());
        jsonGenerator.writeNumberField(REALMAXROWS, sheet.getRealMaxRows());
        jsonGenerator.writeNumberField(REALMAXCOLS, sheet.getRealMaxCols());
        jsonGenerator.writeBooleanField(ISDATACHANGED, sheet.isIsdatachanged());
        jsonGenerator.writeBooleanField(ISSTYLECELL, sheet.isStyleCell());
        // Entries with a null key or value are skipped, and each value is written as its
        // String.valueOf text.
        if (sheet.getSheetDefaults() != null) {
            jsonGenerator.writeObjectFieldStart(DEFAULTS);
            sheet.getSheetDefaults().forEach((k, v) -> {
                if (k != null && v != null) {
                    try {
                        this.jsonGenerator.writeStringField(k, String.valueOf(v));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            jsonGenerator.writeEndObject();
        }
        writeTable(sheet.getTable());
        // The count equals the number of distinct user objects written in full, which is the size
        // of the reader's array.
        if(isNewSerial) {
            jsonGenerator.writeNumberField(USER_OBJECT_COUNT, userObjIndex.size());
        }
    }

    /**
     * IOExceptions inside the loops are rethrown wrapped in RuntimeException.
     */
    protected void writeTable(List<List<ECell>> table) throws IOException {
        jsonGenerator.writeArrayFieldStart(TABLE);
        for (List<ECell> row : table) {
            try {
                jsonGenerator.writeStartArray();
                for (ECell cell : row) {
                    try {
                        writeCell(cell);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                jsonGenerator.writeEndArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        this.jsonGenerator.writeEndArray();
    }

    protected void writeCell(ECell cell) throws IOException {
        // A null cell is still written, as {}, so column positions stay aligned on reading.
        jsonGenerator.writeStartObject();

        if (cell != null) {

            if (cell.isFloatCell()) {
                // The reader checks only that this field exists, so the value 1 is arbitrary.
                jsonGenerator.writeNumberField(ISFLOATCELL, 1);
            }
            writeCellData(cell);
            writeUserObject(cell);
            if (cell.getFormula() != null) {
                jsonGenerator.writeStringField(FORMULA, cell.getFormula());
            }
            if (cell instanceof StyleCell) {
                // Zero indent is omitted and reads back as the StyleCell default.
                if (((StyleCell) cell).getTextIndent() != 0) {
                    jsonGenerator.writeNumberField(TI, ((StyleCell) cell).getTextIndent());
                }
                if (((StyleCell) cell).getFormatter() != null) {
                    jsonGenerator.writeStringField(FM, ((StyleCell) cell).getFormatter());
                }
                if (((StyleCell) cell).getFont() != null) {
                    jsonGenerator.writeStringField(FT, ((StyleCell) cell).getFont());
                }
            }
        }
        jsonGenerator.writeEndObject();
    }

    protected void writeUserObject(ECell cell) throws IOException {

        if (!cell.hasUserObject()) {
            return;
        }

        // Float cells that carry a "scope" entry are written as a byte-serialized string, which
        // the reader restores whole and does not index.
        if (cell.isFloatCell() && cell.getUserObject("scope") != null) {
            jsonGenerator.writeStringField(USEROBJECT,ObjectSerialUtil.toByteSerialized(cell.getUserObject()));
        }else  if (!isNewSerial) {
            jsonGenerator.writeObjectFieldStart(USEROBJECT);
            cell.getUserObject().forEach((K, V) -> {
                try {
                    this.serializerProvider.defaultSerializeField(K, V, this.jsonGenerator);
                } catch (IOException e) {
                    throw new RuntimeException(e);

                }
            });
            jsonGenerator.writeEndObject();
        } else {
            // The key is "K:V," for each entry in the map's iteration order. For example, {a=1,
            // b=x} gives "a:1,b:x,", and a later cell with an equal key reuses the same index.
            usobjs.setLength(0);
            cell.getUserObject().forEach((K, V) -> {
                usobjs.append(K).append(":").append(V).append(",");
            });
            String str = usobjs.toString();
            Integer index = userObjIndex.get(str);

            if (index == null) {
                // New indices are the map size before insertion: the first distinct object gets 0,
                // the second gets 1.
                index = userObjIndex.size();
                userObjIndex.put(str, index);
                jsonGenerator.writeObjectFieldStart(USEROBJECT);
                cell.getUserObject().forEach((K, V) -> {
                    try {
                        this.serializerProvider.defaultSerializeField(K, V, this.jsonGenerator);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
                jsonGenerator.writeEndObject();
            } else {
                jsonGenerator.writeNumberField(USEROBJECT, index);
            }
        }
    }

    /**
     * Nothing is written for a null value; the reader then leaves the cell's data unset.
     */
    protected void writeCellData(ECell cell) throws IOException {
        Object value = cell.getValue();
        if (value != null) {
            Variant variant = cell.getVariant();

            // decimals are written as a plain number, all others as [type, text]
            if (Variant.VT_DECIMAL == variant.getVt()) {
                // Decimals are written directly as numbers; the reader treats any non-array value
                // as a decimal.
                this.jsonGenerator.writeNumberField(VALUE, (BigDecimal) value);
            } else {
                jsonGenerator.writeArrayFieldStart(VALUE);
                this.jsonGenerator.writeNumber(variant.getVt());
                this.jsonGenerator.writeString(variant.toString());
                jsonGenerator.writeEndArray();
            }
        }
    }

}
