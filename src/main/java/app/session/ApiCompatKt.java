package app.session;

import android.os.Build;

public final class ApiCompatKt {
    public static final int getCompatFlags() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Returns -1 on API 28 and above and 3 below.
        return sdkInt >= 28 ? -1 : 3;
    }
}
