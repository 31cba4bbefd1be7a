package crash;

import logging.Logger;

/**
 * Logs an uncaught exception, then hands it on to the default handler that was installed before
 * this one, so the platform still reports the crash and ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured once, so a default handler set after construction is never forwarded to.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error(throwable, "Uncaught exception in thread " + thread.getName());
        // With no previous default handler, the exception is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
