/*
 * Immutable model and manufacturer of a sending device.
 */
package app.model2;

public final class Device {

    private final String model, manufacturer;

    public Device(String model, String manufacturer) {
        this.model = model;
        this.manufacturer = manufacturer;
    }

    /**
     * A new placeholder on each call; the event and request builders start from it.
     */
    public static Device createUnknown() {
        return new Device("???", "???");
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

}
