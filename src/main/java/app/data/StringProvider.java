package app.data;

/**
 * Looks up strings by resource id, either plain or formatted with arguments.
 */
public interface StringProvider {
    String getString(int resId);

    String format(int resId, Object... args);
}
