package app.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import logging.Logger;

/**
 * Emits the fixes of Play services' fused location provider, one per interval, while subscribed.
 */
final class FusedLocationStream extends Observable<Location> {

    private final FusedLocationProviderClient locationClient;
    /**
     * Milliseconds between requested fixes.
     */
    private final int interval;

    FusedLocationStream(FusedLocationProviderClient locationClient, int interval) {
        this.locationClient = locationClient;
        this.interval = interval;
    }

    /**
     * Without the location permission no updates are registered and nothing is emitted; a new
     * stream is made once the permission is granted.
     */
    @Override
    protected void subscribeActual(Observer<? super Location> observer) {
        UpdatesCallback callback = new UpdatesCallback(locationClient, observer);
        // onSubscribe comes first, as Rx requires, before any fix can arrive.
        observer.onSubscribe(callback.disposable);
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval).build();
        try {
            // Fixes are delivered on the main looper, so onNext runs on the main thread.
            locationClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.error(e, "No permission for location updates");
        }
    }

    static final class UpdatesCallback extends LocationCallback {
        private final Observer<? super Location> observer;
        final MainThreadDisposable disposable;

        UpdatesCallback(FusedLocationProviderClient locationClient, Observer<? super Location> observer) {
            this.observer = observer;
            this.disposable = new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    // MainThreadDisposable runs onDispose on the main thread, posting it there
                    // when disposed elsewhere.
                    locationClient.removeLocationUpdates(UpdatesCallback.this);
                }
            };
        }

        @Override
        public void onLocationResult(LocationResult result) {
            // Only the newest fix of a batch is emitted; the older ones are dropped.
            Location location = result.getLastLocation();
            // Fixes that arrive after disposal, before the removal takes effect, are dropped.
            if (location != null && !disposable.isDisposed()) {
                observer.onNext(location);
            }
        }
    }
}
