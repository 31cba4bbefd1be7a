// Style ids used by the Material-derived ThemedCheckBox, taken from Material's R.
package app.res;

import com.google.android.material.R;

/**
 * Default style of ThemedCheckBox, the one MaterialCheckBox uses.
 */
public final class StyleResources {
    /**
     * The style must exist in the linked Material library, or this line does not compile.
     */
    public static final int checkBoxDefaultStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
}
