package kd.epm.eb.common.permission;

import java.io.Serializable;

/**
 * Member permissions of one user in one model, by dimension.
 */
public interface IMemberPermCache extends Serializable {

    /**
     * True when the user may write this member of the dimension.
     */
    boolean hasWritePerm(String dimNumber, String memberNumber, Long viewId);

    boolean hasReadPerm(String dimNumber, String memberNumber, Long viewId);
}
