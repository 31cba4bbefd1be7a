package api.client;

/**
 * A key-value pair.
 */
public final class TokenPair {

    private final String key;
    private final String value;

    /**
     * Creates a new key-value pair.
     * @param key     the key
     * @param value   the value
     */
    public TokenPair(final String key, final String value) {
        // Neither argument is checked; a null key or value is stored as is.
        this.key = key;
        this.value = value;
    }

    /**
     * Gets the value held in this pair.
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the key held in this pair.
     * @return the key
     */
    public String getKey() {
        return key;
    }


}
