package device.info;

import android.os.Build;

import kotlin.text.StringsKt;

/**
 * Provides the device model name.
 *
 * <p>Spaces in the model string are replaced by underscores.
 */
public final class DeviceModelKt {
    private static final String normalizedModel;

    static {
        String model = Build.MODEL;
        // Computed once at class load; for example "Pixel 7 Pro" becomes "Pixel_7_Pro".
        normalizedModel = StringsKt.replace(model, " ", "_", false);
    }

    public static final String getNormalizedModel() {
        return normalizedModel;
    }

    public static final String getDeviceModel() {
        return getNormalizedModel();
    }
}
