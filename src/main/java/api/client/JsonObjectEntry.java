/*
 * Writes a quoted, escaped key and a colon, then delegates to the value's writeJson, so child
 * objects nest recursively, e.g. "claims":{"device_name":"x"}.
 */
package api.client;

final class JsonObjectEntry implements JsonValue {
    private final String key;
    private final JsonValue value;

    public JsonObjectEntry(String key, JsonValue value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeJson(StringBuilder stringBuilder) {
        stringBuilder.append("\"");
        stringBuilder.append(JsonObject.escape(key));
        stringBuilder.append("\"");

        stringBuilder.append(":");

        value.writeJson(stringBuilder);
    }
}
