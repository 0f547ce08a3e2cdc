/*
 * Lock rule contract for a spread: a key naming the rule plus hooks for the plain and fixed-area
 * lock passes, both no-ops by default.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.io.Serializable;

public interface ISpreadLockControl extends Serializable {

    /**
     * 锁定的key名
     */
    default String getLockKey(){
        return "SpreadLock";
    }

    /**
     * 锁定控制
     * @param spreadLockContext 锁定上下文
     */
    default void control(SpreadLockContext spreadLockContext){
        return;
    };

    default void controlfix(FixSpreadLockContext fixSpreadLockContext){

    }
}
