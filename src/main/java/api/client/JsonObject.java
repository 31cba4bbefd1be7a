package api.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON object built from an ordered list of entries. A value
 * in an entry could be another JSON object. This allows one to
 * build arbitrarily complex JSON structures.
 */
final class JsonObject implements JsonValue {
    /**
     * Entries are kept in insertion order, so the output order matches the order of the put and
     * add calls. Duplicate keys are not merged.
     */
    private final List<JsonValue> entries = new ArrayList<>();

    /**
     * Escape backslashes, quotes, newlines and tabs for use in a JSON string.
     *
     * @param original Raw string
     * @return Escaped string safe to use in JSON context
     */
    static String escape(String original) {
        // The backslash is replaced first. Doing it later would double the backslashes added for
        // quotes, newlines and tabs. For example, a"b becomes a\"b. Other control characters pass
        // through unchanged.
        return original
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\t", "\\t");
    }

    /**
     * Write JSON object to the output.
     *
     * @param stringBuilder Mutable string backed by a character buffer,
     *                      dynamically resizing as necessary
     */
    @Override
    public void writeJson(StringBuilder stringBuilder) {
        // Writes the entries comma-separated inside braces with no whitespace. An empty object
        // gives {}.
        int i;
        JsonValue entry;

        stringBuilder.append("{");

        for (i = 0; i < entries.size(); i++) {
            entry = entries.get(i);

            // A comma goes before every entry except the first, so there is never a trailing
            // comma.
            if (i > 0) {
                stringBuilder.append(",");
            }

            entry.writeJson(stringBuilder);
        }

        stringBuilder.append("}");
    }

    /**
     * Add a key-string pair to the JSON object.
     *
     * @param key   Key
     * @param value Value
     * @return Current JSON object prepared for chained update
     */
    public JsonObject put(String key, String value) {
        entries.add(new JsonStringEntry(key, value));

        return this;
    }

    /**
     * Add a nested JSON object to the current JSON scope.
     *
     * @param key   Key for the parent object
     * @param child Child JSON object
     * @return Current JSON object prepared for chained update
     */
    public JsonObject putObject(String key, JsonValue child) {
        entries.add(new JsonObjectEntry(key, child));

        return this;
    }

    /**
     * Add an entry to the current JSON scope.
     *
     * @param entry JSON object entry
     * @return Current JSON object prepared for chained update
     */
    public JsonObject add(JsonValue entry) {
        entries.add(entry);

        return this;
    }

    /**
     * Convert JSON object to its string representation.
     *
     * @return Unformatted JSON string
     */
    public String toJson() {
        // Each call builds a new string, so later puts are reflected in the next call.
        StringBuilder temp = new StringBuilder();

        this.writeJson(temp);

        return temp.toString();
    }
}
