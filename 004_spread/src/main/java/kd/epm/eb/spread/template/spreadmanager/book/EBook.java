package kd.epm.eb.spread.template.spreadmanager.book;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class EBook implements IEBook {

    private static final long serialVersionUID = 1L;

    private final List<ISheet> sheets;

    public EBook(String[] sheetNames) {
        sheets = new ArrayList<>(sheetNames.length);
        for (String name : sheetNames) {
            sheets.add(new ESheet(name, 0, 0));
        }
    }

    @Override
    public ISheet getSheet(int index) {
        return sheets.get(index);
    }

    @Override
    public int getSheetCount() {
        return sheets.size();
    }

    @Override
    public Iterator<ISheet> iterator() {
        return sheets.iterator();
    }
}
