/*
 * Fills {} placeholders in order with the arguments; a null pattern or no arguments returns the
 * pattern unchanged.
 */
package kd.epm.eb.common.utils.base;

public class StrUtils {

    /** Replaces each "{}" in turn with the next argument. */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        // Stops at whichever runs out first: spare arguments are ignored and spare {} stay
        // literal, e.g. format("{}-{}", 1) gives "1-{}".
        while (i < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
            sb.append(pattern, from, at).append(args[i++]);
            from = at + 2;
        }
        return sb.append(pattern.substring(from)).toString();
    }
}
