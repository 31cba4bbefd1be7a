/*
 * Stand-in for Google Play services on the device, which Robolectric does not have: Robolectric shadows
 * (registered in src/test/resources/robolectric.properties) that answer that Play services is available
 * and hand out a fused location client fed by the platform's LocationManager. Only the members the app
 * calls.
 */
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesShadows {
    private PlayServicesShadows() {
    }

    /** Play services is installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS, unlike Play services, which reports a missing, disabled or outdated
            // install.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The fused provider: the fixes that reach the platform's GPS provider, as location results. */
    @Implements(LocationServices.class)
    public static class FusedLocation {
        @Implementation
        public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        String call = method.getName() + method.getParameterCount();
                        if (call.equals("requestLocationUpdates3") && args[1] instanceof LocationCallback) {
                            LocationCallback callback = (LocationCallback) args[1];
                            LocationListener listener = (Location location) ->
                                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                            listeners.put(callback, listener);
                            // Only GPS fixes with no minimum distance, and the request's priority
                            // is ignored, unlike the fused provider, which picks sources by
                            // priority.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    ((LocationRequest) args[0]).getIntervalMillis(), 0f, listener, (Looper) args[2]);
                            return Tasks.forResult(null);
                        }
                        if (call.equals("removeLocationUpdates1") && args[0] instanceof LocationCallback) {
                            LocationListener listener = listeners.remove(args[0]);
                            if (listener != null) {
                                locationManager.removeUpdates(listener);
                            }
                            return Tasks.forResult(null);
                        }
                        throw new UnsupportedOperationException(method.getName() + " is not stood in for");
                    });
        }
    }
}
