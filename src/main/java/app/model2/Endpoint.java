package app.model2;

/**
 * A CoT point: position, height above the ellipsoid, and circular and linear error.
 */
public final class Endpoint {

    private final double latitude;
    private final double longitude;
    private final double hae;
    private final double circularError;
    private final double linearError;

    /**
     * Five doubles in a fixed order: latitude, longitude, hae, circular error, linear error.
     * Swapping two still compiles, so keep call sites in this order.
     */
    public Endpoint(double latitude, double longitude, double hae, double circularError, double linearError) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hae = hae;
        this.circularError = circularError;
        this.linearError = linearError;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHae() {
        return hae;
    }

    public double getCircularError() {
        return circularError;
    }

    public double getLinearError() {
        return linearError;
    }

}
