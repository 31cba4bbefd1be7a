// Theme attribute ids read by the Material-derived ui code (ThemedCheckBox, ContrastHelper), taken from Material's R.
package app.res;

import com.google.android.material.R;

/**
 * Each constant holds the attribute the copied Material code reads at the place that uses it.
 */
public final class ContrastAttributes {
    /**
     * Material's attribute is spelled checkboxStyle with a lower-case b. Only this constant's name
     * writes it checkBox.
     */
    public static final int checkBoxStyle = R.attr.checkboxStyle;
    /**
     * ThemedCheckBox layers the first two over the third, as MaterialCheckBox does:
     * colorControlActivated when checked, colorOnSurface when unchecked or disabled, over
     * colorSurface.
     */
    public static final int colorControlActivated = R.attr.colorControlActivated;
    public static final int colorOnSurface = R.attr.colorOnSurface;
    public static final int colorSurface = R.attr.colorSurface;
    public static final int enabled = R.attr.elevationOverlayEnabled;
    public static final int baseAlpha = R.attr.elevationOverlayColor;
    /**
     * Material 1.2.1 has no elevationOverlayAccentColor attribute; 0 resolves to nothing, so the
     * fallback 0 applies and no tint is added.
     */
    public static final int tintColor = 0;
    public static final int targetAlpha = R.attr.colorSurface;
}
