package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.Log;

/**
 * Small helpers shared by services: stack traces as text and keyed log lines.
 */
public class CommonServiceHelper {

    /**
     * Returns the text printStackTrace would print, including causes. e must not be null.
     */
    public static String getStackTraceStr(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void handleLog(Log log, String key, String message) {
        // Logged at info level as "key: message".
        log.info(key + ": " + message);
    }

    private CommonServiceHelper() {
    }
}
