package kd.epm.eb.spread.template.spreadmanager.book;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * A book of named sheets.
 */
public interface IEBook extends Iterable<ISheet>, Serializable {

    /**
     * The sheet at the given position; getSheetCount() gives how many positions there are.
     */
    ISheet getSheet(int index);

    int getSheetCount();

    /**
     * The book as the spread control takes it: each sheet with its real row and column count and
     * its cells (value, lock, back colour, font, formatter, indent, alignment, span).
     */
    String toJsonWithRealRowCol();
}
