package kd.epm.eb.common.utils;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * An object in Java serialization, carried as Base64 text.
 */
public class ObjectSerialUtil {

    public static String toByteSerialized(Object obj) {
        return SerializationUtils.serializeToBase64(obj);
    }

    /**
     * Reads only text made by toByteSerialized; the classes must match on both sides.
     */
    public static Object deSerializedBytes(String str) {
        return SerializationUtils.deSerializeFromBase64(str);
    }
}
