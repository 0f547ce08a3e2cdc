/*
 * Holds the expression-check errors. Every method throws a KDBizException, so callers can treat
 * each call as the end of the check. Each message is loaded by resource key under SYSTEM_TYPE and,
 * where it has placeholders, filled with String.format.
 */
package kd.epm.eb.olap.impl.execute.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * The errors of an expression check.
 */
public class ParseExceptionCatcher {

    /**
     * The resource system type used for every message lookup in this class.
     */
    private static final String SYSTEM_TYPE = "epm-eb-olap";

    public static void throwRangeException() {
        throw new KDBizException(ResManager.loadKDString("当前位置不支持范围函数。", "ParseExceptionCatcher_0", SYSTEM_TYPE, new Object[0]));
    }

    public static void throwMathException(String funcName) {
        // funcName fills the single %s of the loaded message.
        throw new KDBizException(String.format(ResManager.loadKDString("当前位置不支持函数%s。", "ParseExceptionCatcher_1", SYSTEM_TYPE, new Object[0]), funcName));
    }

    public static void throwNestedDimensionException(String parentDimNumber, String dimNumber) {
        // The arguments go in swapped order: dimNumber fills %1$s (the nested function) and
        // parentDimNumber fills %2$s (the outer one).
        throw new KDBizException(String.format(ResManager.loadKDString("嵌套函数的维度%1$s与外层函数的维度%2$s不一致。", "ParseExceptionCatcher_2", SYSTEM_TYPE, new Object[0]), dimNumber, parentDimNumber));
    }

    public static void throwDimensionNotInDatasetException() {
        throw new KDBizException(ResManager.loadKDString("函数引用的维度不在当前数据集中。", "ParseExceptionCatcher_4", SYSTEM_TYPE, new Object[0]));
    }

    public static void throwXRangeSameDimensionException() {
        throw new KDBizException(ResManager.loadKDString("XRange函数的两个维度不能相同。", "ParseExceptionCatcher_5", SYSTEM_TYPE, new Object[0]));
    }

    public static void throwMemberException(String dimNumber, String memberNumber) {
        throw new KDBizException(String.format(ResManager.loadKDString("维度%1$s中不存在成员%2$s。", "ParseExceptionCatcher_6", SYSTEM_TYPE, new Object[0]), dimNumber, memberNumber));
    }
}
