package api.client;

/**
 * Generic JSON value can either have a flat string value
 * or be a JSON object.
 */
interface JsonValue {
    /**
     * Appends this value's JSON form to the builder.
     */
    void writeJson(StringBuilder stringBuilder);
}
