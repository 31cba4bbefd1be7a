package app.data;

/**
 * Typed writes for four kinds; reads exist only for int and string.
 */
public interface PreferenceStore {
    void putBoolean(String key, boolean value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putString(String key, String value);
    int getInt(String key, int fallback);
    String getString(String key, String fallback);

    // The name QuadaniaViewModel uses for putString.
    default void setString(String key, String value) {
        putString(key, value);
    }
}
