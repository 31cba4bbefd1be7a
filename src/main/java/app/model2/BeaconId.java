/*
 * Identifies a beacon by a UUID string plus a location, both required, with value equality over
 * the pair.
 */
package app.model2;

public final class BeaconId {

    private final String uuid;
    private final String location;

    /**
     * Rejecting nulls here lets equals and hashCode use both fields without null checks.
     */
    public BeaconId(String uuid, String location) {
        if (uuid == null || location == null) {
            throw new IllegalArgumentException("UUID and Location cannot be null");
        }
        this.uuid = uuid;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or another type fails the instanceof test and yields false.
        if (o instanceof BeaconId) {
            BeaconId i = (BeaconId) o;
            return i.uuid.equals(uuid) && i.location.equals(location);
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal ids hash alike.
        return uuid.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "[UUID="+uuid+", Location="+location+"]";
    }

}
