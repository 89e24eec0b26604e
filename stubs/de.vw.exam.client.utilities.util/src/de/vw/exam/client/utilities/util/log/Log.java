/* Stand-in for the host client's Log: writes to the platform log of the caller's bundle. */
package de.vw.exam.client.utilities.util.log;

import org.eclipse.core.runtime.ILog;

public final class Log {

    private Log() {
    }

    /** The logger of the given class, or of the given object's class. */
    public static Logger logger(Object caller) {
        return new Logger(ILog.of(caller instanceof Class<?> ? (Class<?>) caller : caller.getClass()));
    }

    public static final class Logger {

        private final ILog log;

        private Logger(ILog log) {
            this.log = log;
        }

        public void error(String message) {
            log.error(message);
        }

        public void error(String message, Throwable t) {
            log.error(message, t);
        }

        public void error(Throwable t) {
            log.error(String.valueOf(t.getMessage()), t);
        }
    }
}
