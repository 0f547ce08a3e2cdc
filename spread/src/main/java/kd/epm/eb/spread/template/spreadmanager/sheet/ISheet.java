package kd.epm.eb.spread.template.spreadmanager.sheet;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A sheet: where its value area and dimension headers start, its real size, its flags and the table of cells.
 */
public interface ISheet extends Serializable {

    String getSheetName();

    int getValueAreaRowStart();

    void setValueAreaRowStart(int valueAreaRowStart);

    int getValueAreaColStart();

    void setValueAreaColStart(int valueAreaColStart);

    int getDimRowStart();

    void setDimRowStart(int dimRowStart);

    int getDimColStart();

    void setDimColStart(int dimColStart);

    /**
     * In ESheet these rise to cover every cell getECell creates.
     */
    int getRealMaxRows();

    int getRealMaxCols();

    boolean isIsdatachanged();

    void setIsdatachanged(boolean isdatachanged);

    /**
     * Decides the class of cells created afterwards, so set it before the table is filled.
     */
    boolean isStyleCell();

    void setStyleCell(boolean styleCell);

    Map<String, Object> getSheetDefaults();

    void setSheetDefaults(Map<String, Object> sheetDefaults);

    /**
     * Rows of cells; a place without a cell holds null.
     */
    List<List<ECell>> getTable();

    /**
     * The cell at the place, made (a StyleCell on a style-cell sheet) when there is none yet.
     */
    ECell getECell(int row, int col);
}
