package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import logging.Logger;

/**
 * Emits the GPS fixes of the platform LocationManager, at most one per interval, while subscribed.
 */
final class LocationManagerStream extends Observable<Location> {

    private final LocationManager locationManager;
    /**
     * Minimum time between fixes in milliseconds; the minimum distance of 0 means movement never
     * holds a fix back.
     */
    private final int interval;

    LocationManagerStream(LocationManager locationManager, int interval) {
        this.locationManager = locationManager;
        this.interval = interval;
    }

    /**
     * Without the location permission no updates are registered and nothing is emitted; a new
     * stream is made once the permission is granted.
     */
    @Override
    protected void subscribeActual(Observer<? super Location> observer) {
        UpdatesListener listener = new UpdatesListener(locationManager, observer);
        // The listener is the disposable too, so disposing it unregisters the updates.
        observer.onSubscribe(listener);
        try {
            // Only the GPS provider is used, and fixes are delivered on the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.error(e, "No permission for location updates");
        }
    }

    static final class UpdatesListener extends MainThreadDisposable implements LocationListener {
        private final LocationManager locationManager;
        private final Observer<? super Location> observer;

        UpdatesListener(LocationManager locationManager, Observer<? super Location> observer) {
            this.locationManager = locationManager;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive after disposal, before the removal takes effect, are dropped.
            if (!isDisposed()) {
                observer.onNext(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
