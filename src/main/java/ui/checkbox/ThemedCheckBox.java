/*
 * Check box whose button tint comes either from an explicit buttonTint attribute or from a list
 * built from the theme's activated, on-surface and surface colors. The constructor wraps the
 * context with the material theme overlay, reads both attributes, and records whether theme colors
 * are wanted. onAttachedToWindow applies theme colors only when no tint is set, and the built tint
 * list is cached after its first use.
 */
package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.res.ContrastAttributes;
import app.res.StyleResources;
import app.res.StyleableResources;

import app.theme.ThemeColors;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialResources;

/**
 * Compound button that can tint itself with theme colors.
 *
 * <p>When enabled, the tint follows the button's enabled/checked state.
 */
public class ThemedCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = StyleResources.checkBoxDefaultStyle;

    /**
     * Order matters: ColorStateList uses the first row that matches the view state, and each row
     * pairs with the same index in themeColors.
     */
    private static final int[][] enabledStates =
            new int[][] {
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    private ColorStateList themeTintList;
    private boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, ContrastAttributes.checkBoxStyle);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay-wrapped context goes to super, so getContext below returns it and attributes
        // resolve against the overlay.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themedContext = getContext();
        TypedArray array =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext,
                        attrs,
                        StyleableResources.checkBoxAttrs,
                        defStyleAttr,
                        defStyleRes);

        // An explicit buttonTint is applied only when the attribute is present; otherwise the
        // current tint stays.
        if (array.hasValue(StyleableResources.checkBoxButtonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            themedContext, array, StyleableResources.checkBoxButtonTint));
        }
        useMaterialThemeColors =
                array.getBoolean(StyleableResources.checkBoxUseMaterialThemeColors, false);
        // A TypedArray must be recycled once it has been read.
        array.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so theme colors are resolved on first use only; later theme
        // changes do not reach it.
        if (themeTintList == null) {
            int colorControlActivated =
                    ThemeColors.resolveColor(this, ContrastAttributes.colorControlActivated);
            int colorOnSurface =
                    ThemeColors.resolveColor(this, ContrastAttributes.colorOnSurface);
            int colorSurface = ThemeColors.resolveColor(this, ContrastAttributes.colorSurface);

            int[] themeColors = new int[enabledStates.length];
            // Enabled and checked uses the activated color at weight 1.0, enabled and unchecked
            // the on-surface color at 0.54, and both disabled rows the on-surface color at 0.38,
            // each blended with the surface color.
            themeColors[0] = ThemeColors.blend(colorSurface, colorControlActivated, 1.0F);
            themeColors[1] = ThemeColors.blend(colorSurface, colorOnSurface, 0.54F);
            themeColors[2] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38F);
            themeColors[3] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38F);

            themeTintList = new ColorStateList(enabledStates, themeColors);
        }
        return themeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies theme colors only when no tint list is set, so a buttonTint given in XML takes
        // precedence.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint list to null, which removes any tint, including one that
        // came from buttonTint.
        CompoundButtonCompat.setButtonTintList(
                this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
