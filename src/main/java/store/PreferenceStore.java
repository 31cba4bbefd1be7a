/*
 * Keeps arbitrary objects such as view models in one process-wide ConcurrentHashMap keyed by a
 * string id, and none of this code touches Android preferences. INSTANCE and instance refer to the
 * same object, and get, put and clear forward to the main methods.
 */
package store;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceStore {
    private static final ConcurrentHashMap<String, Object> cache;
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    public static final PreferenceStore instance = INSTANCE;

    static {
        cache = new ConcurrentHashMap<>();
    }

    private PreferenceStore() {
    }

    public final Object getViewModel(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return cache.get(id);
    }

    public final Object putViewModel(String id, Object viewModel) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // Returns the value previously stored under the id, or null if there was none; null ids
        // and values are rejected first, which ConcurrentHashMap would also refuse.
        return cache.put(id, viewModel);
    }

    public final void clearAll() {
        cache.clear();
    }

    // The names the callers use for the members above.

    public final Object get(String id) {
        return getViewModel(id);
    }

    public final Object put(String id, Object viewModel) {
        return putViewModel(id, viewModel);
    }

    public static void clear() {
        INSTANCE.clearAll();
    }
}
