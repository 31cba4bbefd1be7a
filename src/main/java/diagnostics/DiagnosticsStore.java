package diagnostics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-memory diagnostics of this process. Nothing in the app records diagnostics yet, so the
 * store only offers clearing, which "clear all settings" does.
 */
public final class DiagnosticsStore {
    /**
     * The only instance in the process, since the constructor is private.
     */
    public static final DiagnosticsStore instance = new DiagnosticsStore();

    /**
     * CopyOnWriteArrayList lets clear run from any thread without outside locking.
     */
    private final List<String> entries = new CopyOnWriteArrayList<>();

    private DiagnosticsStore() {
    }

    public void clear() {
        entries.clear();
    }
}
