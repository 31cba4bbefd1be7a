package app.oscar;

import android.content.Context;

import app.data.StringProvider;

/**
 * Reads the strings from the app's resources.
 */
public final class ContextStringProvider implements StringProvider {

    private final Context context;

    public ContextStringProvider(Context context) {
        // Keeps the application context, so a provider that outlives an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public String format(int resId, Object... args) {
        return context.getString(resId, args);
    }
}
