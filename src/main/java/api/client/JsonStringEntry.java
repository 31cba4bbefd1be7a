/*
 * Writes one key and string value pair, escaping both and wrapping each in double quotes. For
 * example, key a and value say "hi" give "a":"say \"hi\"".
 */
package api.client;

final class JsonStringEntry implements JsonValue {
    private final String key;
    private final String value;

    public JsonStringEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeJson(StringBuilder stringBuilder) {
        stringBuilder.append("\"");
        stringBuilder.append(JsonObject.escape(key));
        stringBuilder.append("\"");

        stringBuilder.append(":");

        stringBuilder.append("\"");
        stringBuilder.append(JsonObject.escape(value));
        stringBuilder.append("\"");
    }
}
