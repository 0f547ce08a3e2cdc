package kd.epm.eb.spread.template.spreadmanager.book;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * A book of named sheets.
 */
public interface IEBook extends Iterable<ISheet>, Serializable {

    ISheet getSheet(int index);

    int getSheetCount();
}
