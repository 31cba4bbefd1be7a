package logging;

import timber.log.Timber;

/**
 * The app's logging facade over Timber. The one-letter members keep Timber's own names and
 * levels, except that d with a throwable logs as an error.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    /**
     * log is the same as debug.
     */
    public static void log(String message) {
        Timber.d(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void verbose(String message) {
        Timber.v(message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    /**
     * error, logError, logException and e with a throwable all log the same way at error level.
     */
    public static void error(Throwable error, String message) {
        Timber.e(error, message);
    }

    public static void logError(Throwable error, String message) {
        Timber.e(error, message);
    }

    public static void logException(Throwable error, String message) {
        Timber.e(error, message);
    }

    public static void d(String message) {
        Timber.d(message);
    }

    /**
     * Logs at error level even though the name is d.
     */
    public static void d(Throwable error, String message) {
        Timber.e(error, message);
    }

    public static void e(Throwable error, String message) {
        Timber.e(error, message);
    }

    /**
     * w keeps warn level for a throwable.
     */
    public static void w(Throwable error, String message) {
        Timber.w(error, message);
    }
}
