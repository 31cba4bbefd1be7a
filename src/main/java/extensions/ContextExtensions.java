package extensions;

import android.content.Context;
import android.util.TypedValue;

public final class ContextExtensions {
    private ContextExtensions() {
    }

    /**
     * The color the context's theme gives the attribute, references resolved.
     */
    public static int getColorFromAttr(Context context, int attrColor) {
        TypedValue typedValue = new TypedValue();
        // true resolves references, so an attribute pointing at a color resource yields that
        // color.
        context.getTheme().resolveAttribute(attrColor, typedValue, true);
        // A missing attribute leaves data at 0, its value in a new TypedValue.
        return typedValue.data;
    }
}
