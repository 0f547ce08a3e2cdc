// Stand-in for the platform's kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void warn(String msg);

    void warn(String msg, Throwable e);

    void error(String msg);

    void error(String msg, Throwable e);

    /** Fills each "{}" of the pattern with the next argument. */
    default void info(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = pattern.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(pattern, from, at).append(arg);
            from = at + 2;
        }
        info(sb.append(pattern.substring(from)).toString());
    }

    default void error(Throwable e) {
        error(String.valueOf(e.getMessage()), e);
    }
}
