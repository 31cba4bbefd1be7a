package app.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicReference

/**
 * Provides a stream of location updates, abstracting over the two backends:
 *
 * 1. **Google Play Services** (fused location provider), used when Play Services is available.
 * 2. **Android LocationManager**, used otherwise.
 *
 * The backend is selected on each [locationUpdates] call through
 * [selectBackend]. The first stream built is cached, so all callers
 * observe the same stream.
 *
 * @param context  Context used to reach the location services.
 * @param interval Update interval handed to the backend stream.
 */
internal class LocationStreamProvider(
    private val context: Context,
    private val interval: Int
) : LocationInfo {

    /**
     * Holds the first stream any call built; later calls still build a stream but return this one.
     */
    private val cachedStream = AtomicReference<Observable<Location>?>(null)

    /**
     * Re-evaluated on every call, so the chosen backend can differ between calls.
     */
    override fun selectBackend(): LocationBackend {
        // A result of 0 means Google Play Services is available.
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            LocationBackend.GOOGLE_PLAY_SERVICES
        } else {
            LocationBackend.LOCATION_MANAGER
        }
    }

    /**
     * Each call re-runs backend selection and builds a new stream, but only the stream from the
     * first call that reaches the compare-and-set is ever returned.
     */
    override fun locationUpdates(): Observable<Location> {
        val result: Observable<Location> = when (selectBackend()) {
            LocationBackend.GOOGLE_PLAY_SERVICES -> {
                val locationClient = LocationServices.getFusedLocationProviderClient(context)
                FusedLocationStream(locationClient, interval)
            }
            else -> {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                LocationManagerStream(locationManager, interval)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .share()
            .replay(1)
            .refCount()

        // Keep only the first stream built so that every caller shares it.
        cachedStream.compareAndSet(null, result)
        // Never null here: the compare-and-set either stored this result or a non-null one was
        // already present.
        return cachedStream.get()!!
    }
}
