package kd.epm.eb.common.bgmddatalock;

import java.io.Serializable;

/**
 * The data locks of a model and business model; members are given in the slots of
 * BgmdDataLockUtils.getControlDimNumberMap.
 */
public interface IBgmdDataLockCache extends Serializable {

    /**
     * True only when every slot matches a stored lock; null gives false.
     */
    boolean isDataLock(String[] members);
}
