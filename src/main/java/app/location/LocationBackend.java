package app.location;

/**
 * Where location fixes come from: Google Play services' fused provider, or the platform
 * LocationManager when Play services is not available.
 */
public enum LocationBackend {
    /**
     * FusedLocationStream reads the first, LocationManagerStream the GPS provider of the second.
     */
    GOOGLE_PLAY_SERVICES,
    LOCATION_MANAGER
}
