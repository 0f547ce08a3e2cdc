// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: the text as given, with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0")) {
            return MessageFormat.format(text, args);
        }
        return String.format(text, args);
    }
}
