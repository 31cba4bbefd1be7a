package app.download;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the one download-ticket repository of the process, opened from the application context
 * of the first caller.
 */
public final class LocationFactory {
    public static final LocationFactory INSTANCE = new LocationFactory();
    /**
     * Both names refer to the same object.
     */
    public static final LocationFactory instance = INSTANCE;
    @SuppressLint("StaticFieldLeak")
    private static DownloadRepository repository;

    private LocationFactory() {
    }

    /**
     * Synchronized so that concurrent first callers open the database once. Contexts given after
     * the first call are ignored.
     */
    public final synchronized DownloadRepository createDownloadRepository(Context context) {
        if (repository == null) {
            // The application context keeps the static field from holding an activity.
            repository = new DownloadTicketRepository(context.getApplicationContext());
        }
        return repository;
    }

    public final DownloadRepository getRepository(Context context) {
        return createDownloadRepository(context);
    }
}
