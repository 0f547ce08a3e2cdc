package kd.epm.eb.common.utils.base;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * JSON by Jackson; failures surface as unchecked exceptions.
 */
public class JsonUtils {

    /**
     * Pairs with readValue; both go through the platform's SerializationUtils.
     */
    public static String getJsonString(Object obj) {
        return SerializationUtils.toJsonString(obj);
    }

    public static <T> T readValue(String json, Class<T> clazz) {
        return SerializationUtils.fromJsonString(json, clazz);
    }
}
