package app.session;

import android.view.View;

/**
 * Converts a boolean to an Android View visibility constant.
 *
 * <p>Maps to either [View.VISIBLE] or [View.GONE] based on the boolean value.
 */
public final class ViewVisibilityKt {
    /**
     * Hidden views get GONE rather than INVISIBLE, so they take up no layout space.
     */
    public static final int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }
}
