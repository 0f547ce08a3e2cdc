package kd.epm.eb.olap.impl.execute.impl.expr.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of an expression as the rule editor shows it: the strings shown, the values behind
 * them, and the function key and position it belongs to.
 */
public class ExprPanel {

    private final String key;

    private final ExprPanelType type;

    private final boolean editable;

    /**
     * showStrings and values are parallel lists. Index i of each comes from the same
     * addShowStringAndValue call, and the value is null for fixed text.
     */
    private final List<String> showStrings = new ArrayList<>(2);

    private final List<Object> values = new ArrayList<>(2);

    private String backStageKey;

    private int seq;

    public ExprPanel(String key, ExprPanelType type, boolean editable) {
        this.key = key;
        this.type = type;
        this.editable = editable;
    }

    public void addShowStringAndValue(String showString, Object value) {
        showStrings.add(showString);
        values.add(value);
    }

    /**
     * Records the owning function key and this panel's position inside it. A later call overwrites
     * both.
     */
    public void addBackStageKeyAndSeq(String backStageKey, int seq) {
        this.backStageKey = backStageKey;
        this.seq = seq;
    }

    public String getKey() {
        return key;
    }

    public ExprPanelType getType() {
        return type;
    }

    public List<String> getShowStrings() {
        return showStrings;
    }

    public List<Object> getValues() {
        return values;
    }

    public int getSeq() {
        return seq;
    }
}
