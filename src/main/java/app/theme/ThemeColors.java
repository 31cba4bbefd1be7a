package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme-aware color resolution utilities.
 */
public class ThemeColors {

    /**
     * Resolve a color attribute to an int color value.
     * Checks theme resource ID first (for @color/ references),
     * then falls back to direct color data.
     */
    public static int resolveColor(Context context, int attrId, int fallback) {
        // A null result means the attribute did not resolve, and only then is the fallback
        // returned; a resolved value of 0 is returned as is.
        TypedValue tv = MaterialAttributes.resolve(context, attrId);
        if (tv != null) {
            return resolveTypedValueColor(context, tv);
        }
        return fallback;
    }

    /**
     * Resolve a color attribute, passing attrName along to the attribute lookup.
     */
    public static int resolveColorByName(Context context, int resId, String attrName) {
        return resolveTypedValueColor(context, resolveTypedValueOrThrow(context, resId, attrName));
    }

    /**
     * Resolve a color attribute from a View's theme.
     */
    public static int resolveViewColor(View view, int attrId) {
        return resolveTypedValueColor(view.getContext(), resolveTypedValueOrThrow(view, attrId));
    }

    /**
     * Resolve a color attribute from a View's theme; same as resolveViewColor.
     */
    public static int resolveColor(View view, int attrId) {
        return resolveViewColor(view, attrId);
    }

    /**
     * Resolve a theme color for a View, with a fallback int value.
     */
    public static int resolveViewColorOr(View view, int colorThemeAttr, int fallback) {
        return resolveColor(view.getContext(), colorThemeAttr, fallback);
    }

    /**
     * Resolve a color attribute to a ColorStateList, or return the fallback
     * when the attribute is not set.
     */
    public static ColorStateList resolveColorStateListOr(Context context, int attrId, ColorStateList fallback) {
        ColorStateList csl = null;
        TypedValue tv = MaterialAttributes.resolve(context, attrId);
        if (tv != null) {
            csl = resolveTypedValueColorStateList(context, tv);
        }
        return csl != null ? csl : fallback;
    }

    /**
     * Resolve a color attribute to a ColorStateList.
     */
    public static ColorStateList resolveColorStateList(Context context, int attrId) {
        TypedValue tv = MaterialAttributes.resolve(context, attrId);
        if (tv == null) {
            return null;
        }
        // A resource reference wins over inline data, so @color/ selectors keep their state lists
        // instead of collapsing to one color.
        if (tv.resourceId != 0) {
            return ContextCompat.getColorStateList(context, tv.resourceId);
        } else if (tv.data != 0) {
            return ColorStateList.valueOf(tv.data);
        }
        return null;
    }

    /**
     * Determine if a color is perceived as "light" (relative luminance above 0.5).
     */
    public static boolean isLight(int color) {
        // Color 0 is never light, whatever its luminance, so a transparent or unset color counts
        // as dark.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Composite a foreground color over a background color.
     */
    public static int blendOver(int background_color, int foreground_color) {
        return ColorUtils.compositeColors(foreground_color, background_color);
    }

    /**
     * Blend a color with another at the given alpha ratio.
     */
    public static int blendWithAlpha(int base, int overlay, float overlayRatio) {
        // The overlay's own alpha is scaled, not replaced: alpha 200 at ratio 0.5 gives 100.
        int alphaOv = Math.round(Color.alpha(overlay) * overlayRatio);
        int overlayWithAlpha = ColorUtils.setAlphaComponent(overlay, alphaOv);
        return blendOver(base, overlayWithAlpha);
    }

    /**
     * Layer a color over a base color at the given alpha ratio; same as blendWithAlpha.
     */
    public static int blend(int base, int overlay, float overlayRatio) {
        return blendWithAlpha(base, overlay, overlayRatio);
    }

    /**
     * Resolve two theme color attributes and blend them.
     * Combines resolveViewColor + blendWithAlpha.
     */
    public static int blendViewColors(View view, int baseAttr, int overlayAttr, float ratio) {
        return blendWithAlpha(resolveViewColor(view, baseAttr), resolveViewColor(view, overlayAttr), ratio);
    }

    /**
     * Apply alpha to a color.
     */
    public static int withAlpha(int color, int alpha) {
        // Alpha is scaled against the existing alpha, not set: color alpha 128 with alpha 255
        // stays 128, and with alpha 128 becomes 64 after integer division.
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    /**
     * Resolve an attribute from the view's theme, throwing when the theme does not set it.
     */
    private static TypedValue resolveTypedValueOrThrow(View view, int attrId) {
        return resolveTypedValueOrThrow(view.getContext(), attrId, view.getClass().getCanonicalName());
    }

    /**
     * Resolve an attribute from the theme, throwing when the theme does not set it; attrName names
     * the caller in the message.
     */
    private static TypedValue resolveTypedValueOrThrow(Context context, int attrId, String attrName) {
        TypedValue tv = MaterialAttributes.resolve(context, attrId);
        if (tv == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    attrName, context.getResources().getResourceName(attrId)));
        }
        return tv;
    }

    /**
     * A non-zero resourceId is looked up through ContextCompat, otherwise the raw data word is
     * taken as the color.
     */
    private static int resolveTypedValueColor(Context context, TypedValue tv) {
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return tv.data;
    }

    /**
     * Unlike resolveColorStateList, inline data of 0 still produces a single-color list here, so
     * this never returns null for inline values.
     */
    private static ColorStateList resolveTypedValueColorStateList(Context context, TypedValue tv) {
        if (tv.resourceId != 0) {
            return ContextCompat.getColorStateList(context, tv.resourceId);
        }
        return ColorStateList.valueOf(tv.data);
    }
}
