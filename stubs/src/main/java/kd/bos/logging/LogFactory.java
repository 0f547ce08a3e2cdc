// Stand-in for the platform's kd.bos.logging.LogFactory: every log writes its lines to stderr.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getSimpleName());
    }

    private static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        /**
         * Every level is printed to stderr with no filtering, while the platform's logs go through
         * its configured logging system.
         */
        private void write(String level, String msg, Throwable e) {
            System.err.println("[" + level + "] " + name + " - " + msg);
            if (e != null) {
                e.printStackTrace(System.err);
            }
        }

        public void info(String msg) {
            write("INFO", msg, null);
        }

        public void warn(String msg) {
            write("WARN", msg, null);
        }

        public void warn(String msg, Throwable e) {
            write("WARN", msg, e);
        }

        public void error(String msg) {
            write("ERROR", msg, null);
        }

        public void error(String msg, Throwable e) {
            write("ERROR", msg, e);
        }
    }
}
