package app.providers;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Reads the device's battery charge.
 */
public final class BatteryLevelProvider {
    private final Context context;

    public BatteryLevelProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The remaining charge in percent.
     */
    public int getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // A value from 0 to 100. If the device cannot report capacity, the call returns
        // Integer.MIN_VALUE or 0 instead of a percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
