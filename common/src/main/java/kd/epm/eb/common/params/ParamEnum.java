package kd.epm.eb.common.params;

/**
 * Model parameters, read by their number from the model's parameter rows.
 */
public enum ParamEnum {
    /** Retry the rule calculations that failed, after a report query. */
    BG041,
    /** Refuse report calculation and save while the template's business rules are being published. */
    BG076,
    /** The dimensions whose members are shown with long names and long numbers (numbers separated by commas). */
    LONGNAME_DISPLAY_DIMS;

    /**
     * The number is the constant's name, so renaming a constant changes which parameter row is
     * read.
     */
    public String getNumber() {
        return name();
    }
}
