package network;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
    protected final String name;

    /**
     * The name is formatted once here, not on every run.
     */
    public NamedRunnable(String format, Object... args) {
        this.name = Util.format(format, args);
    }

    protected abstract void execute();

    // Runs under the formatted thread name and restores the previous one afterwards.
    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.name);
        try {
            execute();
        } finally {
            // Restored in finally so the old name comes back even when execute throws.
            Thread.currentThread().setName(oldName);
        }
    }
}
