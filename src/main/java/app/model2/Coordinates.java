/*
 * Immutable longitude and latitude pair; the constructor takes longitude first, then latitude.
 */
package app.model2;

public final class Coordinates {

    private final double longitude, latitude;

    public Coordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
