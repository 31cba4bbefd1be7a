package app.location;

import android.location.Location;

import io.reactivex.Observable;

/**
 * A source of location fixes over one of the backends.
 */
public interface LocationInfo {
    /**
     * Tells callers which of the two backends the fixes come from.
     */
    LocationBackend selectBackend();

    Observable<Location> locationUpdates();
}
