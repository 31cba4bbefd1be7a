package app.data;

/**
 * Looks up strings by resource id, either plain or formatted with arguments.
 */
public interface StringProvider {
    String getString(int resId);

    String format(int resId, Object... args);

    // Other names callers use for format.

    default String formatString(int resId, Object... args) {
        return format(resId, args);
    }

    default String getFormattedString(int resId, Object... args) {
        return format(resId, args);
    }
}
