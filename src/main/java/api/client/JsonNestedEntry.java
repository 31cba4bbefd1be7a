/*
 * Writes a quoted, escaped key, a colon, then lets the value write itself, so a nested JsonObject
 * serializes recursively, e.g. "user":{"email":"a"}.
 */
package api.client;

final class JsonNestedEntry implements JsonValue {
    private final String key;
    private final JsonValue value;

    public JsonNestedEntry(String key, JsonValue value) {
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
