package store;

import java.util.concurrent.ConcurrentHashMap;

import s5.Intrinsics;

/**
 * An in-memory, process-wide map of view models keyed by id. Nothing here is persisted, and
 * entries stay until clearAll.
 */
public final class PreferenceStore {
    private static final ConcurrentHashMap<String, Object> cache;
    public static final PreferenceStore INSTANCE = new PreferenceStore();

    static {
        cache = new ConcurrentHashMap<>();
    }

    private PreferenceStore() {
    }

    public final Object getViewModel(String id) {
        Intrinsics.e(id, "id");
        return cache.get(id);
    }

    /**
     * Returns the model previously stored under id, or null if there was none.
     */
    public final Object putViewModel(String id, Object viewModel) {
        Intrinsics.e(id, "id");
        Intrinsics.e(viewModel, "viewModel");
        return cache.put(id, viewModel);
    }

    public final void clearAll() {
        cache.clear();
    }
}
