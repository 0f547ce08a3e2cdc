package kd.epm.eb.common.olapdao;

/**
 * Options of an OLAP write.
 */
public class OlapWriteOption {

    /** Whether each written cell is checked against the current user's write permission. */
    private boolean validPerm;

    /**
     * The flag defaults to false, so writes skip the permission check unless it is enabled.
     */
    public boolean isValidPerm() {
        return validPerm;
    }

    public void setValidPerm(boolean validPerm) {
        this.validPerm = validPerm;
    }
}
