// Styleable attribute array and indices used by the Material-derived ThemedCheckBox, taken from Material's R.
package app.res;

import com.google.android.material.R;

/**
 * The MaterialCheckBox styleable and the indices ThemedCheckBox reads from it.
 */
public final class StyleableResources {
    public static final int[] checkBoxAttrs = R.styleable.MaterialCheckBox;
    /**
     * These indices are valid only in a TypedArray obtained with checkBoxAttrs. They mean nothing
     * against any other attribute array.
     */
    public static final int checkBoxButtonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static final int checkBoxUseMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
