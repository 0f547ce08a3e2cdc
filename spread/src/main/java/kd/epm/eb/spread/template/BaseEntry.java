/*
 * Holds an id and number fixed at construction; TemplateModel.load wraps one per page dimension in
 * a PageDimensionEntry.
 */
package kd.epm.eb.spread.template;

public class BaseEntry implements IBaseEntry {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;

    public BaseEntry(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }
}
