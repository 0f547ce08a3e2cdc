/*
 * Serializes any object to JSON text with fastjson.
 */
package kd.epm.eb.common.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
