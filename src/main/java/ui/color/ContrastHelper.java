package ui.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.res.ContrastAttributes;
import app.theme.ThemeColors;
import com.google.android.material.resources.MaterialAttributes;

// Layers an overlay color over surface colors with an alpha that grows with elevation, when the theme enables it.
public class ContrastHelper {
    // Fixed alpha at which the tint color is layered over an overlaid color.
    private static final int ALPHA = (int)Math.round(51.0d/10);
    /**
     * The overlay color blended over the opaque surface; despite the name it is passed where a
     * color is expected.
     */
    private final int baseAlpha;
    private final int tintColor;
    private final float density;
    /**
     * Compared against opaque colors, so only surfaces whose RGB equals this value get the
     * overlay.
     */
    private final int targetAlpha;
    private final boolean enabled;
    // Resolves the theme attributes and the screen density from the context.
    public ContrastHelper(Context context) {
        this(
            MaterialAttributes.resolveBoolean(context, ContrastAttributes.enabled, false),
            ThemeColors.resolveColor(context, ContrastAttributes.baseAlpha, 0),
            ThemeColors.resolveColor(context, ContrastAttributes.tintColor, 0),
            ThemeColors.resolveColor(context, ContrastAttributes.targetAlpha, 0),
            context.getResources().getDisplayMetrics().density
        );
    }
    // Uses the given values directly instead of resolving them from a context.
    public ContrastHelper(boolean enabled, int baseAlpha, int tintColor, int targetAlpha, float density) {
        this.enabled = enabled;
        this.baseAlpha = baseAlpha;
        this.tintColor = tintColor;
        this.targetAlpha = targetAlpha;
        this.density = density;
    }
    // True when the color, made fully opaque, equals the target color.
    private boolean matchesTargetAlpha(int color) {
        // Alpha is forced to 255 first so a translucent surface of the target RGB still matches.
        return ColorUtils.setAlphaComponent(color, 255) == targetAlpha;
    }
    // Converts an elevation in pixels to an overlay alpha: (2 + 4.5 * log1p(elevationDp)) percent as a
    // fraction, capped at 1. A non-positive density or elevation yields 0.
    public float computeOverlayAlpha(float elevationPx) {
        if (density <= 0 || elevationPx <= 0) return 0f;
        // Example: 8px at density 2 is 4dp, giving 2 + 4.5 * ln(5) ≈ 9.24 percent, so about 0.092.
        float elevationDp = elevationPx / density;
        float percent = 2f + 4.5f * (float) Math.log1p(elevationDp);
        // The cap only takes effect past roughly e^21.8 dp, so in practice the result stays well
        // below 1.
        return Math.min(percent / 100f, 1f);
    }
    // Layers the overlay color over the opaque form of the color at the alpha for the given elevation,
    // adds the tint color at a fixed alpha when one is set, and restores the color's original alpha.
    public int applyOverlay(int color, float elevationPx) {
        float overlayAlpha = computeOverlayAlpha(elevationPx);
        // Saved before blending because the blend works on an opaque copy and the caller's alpha
        // must survive.
        int alpha = Color.alpha(color);
        int base = ThemeColors.blendWithAlpha(ColorUtils.setAlphaComponent(color, 255), baseAlpha, overlayAlpha);
        // A zero tint color means no tint, and no tint is added at zero elevation either.
        if (overlayAlpha > 0f && tintColor != 0) {
            base = ThemeColors.blendOver(base, ColorUtils.setAlphaComponent(tintColor, ContrastHelper.ALPHA));
        }
        return ColorUtils.setAlphaComponent(base, alpha);
    }
    // Applies the overlay when enabled and the color matches the target color; otherwise returns the
    // color unchanged.
    public int maybeOverlay(int color, float elevationPx) {
        if (enabled && matchesTargetAlpha(color)) return applyOverlay(color, elevationPx);
        return color;
    }
    // Returns the target color with the overlay for the given elevation.
    public int colorForElevation(float elevationPx) {
        // Passes the target color itself, so the result is the overlay whenever the helper is
        // enabled.
        return maybeOverlay(targetAlpha, elevationPx);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
