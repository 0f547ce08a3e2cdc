/*
 * Shared state for one run of style controllers. The manager comes in through the constructor, and
 * the template and view come in through setters. Each controller appends what it decides to the
 * five result lists, which are final, start empty and are handed out directly by their getters.
 * Column widths and row heights share the RowColsWidth type, whose width holds a height when it
 * sits in rowsheigths.
 */
package kd.epm.eb.spread.command.stylecontroller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * What the style controllers share: the manager, template and view, and what they collect (area
 * styles, auto-fit rows and columns, column widths and row heights).
 */
public class SpreadStyleControlContext {

    private IEbSpreadManager ebSpreadManager;
    private ITemplateModel templateModel;
    private IFormView formView;
    /**
     * The getters return these lists themselves, so additions made by one controller are seen by
     * every later reader.
     */
    private final List<AreasStyle> areasStyles = new ArrayList<>(16);
    private final List<Integer> autofitrows = new ArrayList<>(16);
    private final List<Integer> autofitcols = new ArrayList<>(16);
    private final List<RowColsWidth> colsWidths = new ArrayList<>(16);
    /**
     * Each entry's width field is a row height here, as SheetRowColWidthController fills it with
     * HEADER_HEIGHT.
     */
    private final List<RowColsWidth> rowsheigths = new ArrayList<>(16);

    public SpreadStyleControlContext(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public void setEbSpreadManager(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    public List<Integer> getAutofitrows() {
        return autofitrows;
    }

    public List<Integer> getAutofitcols() {
        return autofitcols;
    }

    public List<RowColsWidth> getColsWidths() {
        return colsWidths;
    }

    public List<RowColsWidth> getRowsheigths() {
        return rowsheigths;
    }

    /**
     * A size given to rows or columns: a width for columns, a height for rows; 0 means no fixed size.
     */
    public static class RowColsWidth implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Held as given, without a copy; SheetRowColWidthController passes single-element lists
         * for header rows and columns and one list of all value columns.
         */
        private final List<Integer> rowcols;
        private final int width;

        public RowColsWidth(List<Integer> rowcols, int width) {
            this.rowcols = rowcols;
            this.width = width;
        }

        public List<Integer> getRowcols() {
            return rowcols;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public String toString() {
            // Prints the list and then the size, e.g. columns 3 and 4 at 100 give "[3, 4]=100".
            return rowcols + "=" + width;
        }
    }
}
