/*
 * Adds to ECell the style that EBook.cellJson writes out; ESheet.getECell makes this class instead
 * of ECell on a sheet whose styleCell flag is set.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

/**
 * A cell that also carries its style: text indent, formatter, font, lock, back colour and span.
 */
public class StyleCell extends ECell {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, and 0 is left out of the JSON just like an unset indent.
     */
    private int textIndent;
    private String formatter;
    private String font;
    /**
     * Written as l only when true, so false and unset look the same in the JSON.
     */
    private boolean locked;
    private String backColor;
    /**
     * Null means no span; when set, both the row and column spans go into the JSON together.
     */
    private ESpanInfo spanInfo;
    private String hAlign;

    public StyleCell(int row, int col) {
        super(row, col);
    }

    public int getTextIndent() {
        return textIndent;
    }

    public void setTextIndent(int textIndent) {
        this.textIndent = textIndent;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public ESpanInfo getSpanInfo() {
        return spanInfo;
    }

    public void setSpanInfo(ESpanInfo spanInfo) {
        this.spanInfo = spanInfo;
    }

    /** Horizontal alignment: left, center or right; null for the sheet default. */
    public String getHAlign() {
        return hAlign;
    }

    public void setHAlign(String hAlign) {
        this.hAlign = hAlign;
    }
}
