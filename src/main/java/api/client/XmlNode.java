package api.client;

/**
 * Base of the small XML writer: a node writes itself into a builder, escaping its text.
 */
abstract class XmlNode {

    /**
     * Implementations append to the shared builder rather than returning their text.
     */
    abstract void writeXml(StringBuilder stringBuilder, String linePrefix);

    /**
     * Escapes the five XML special characters, the apostrophe included since attribute values are
     * single-quoted.
     */
    static String escape(String text) {
        // The capacity is a first guess; each escape lengthens the text, so the builder may still
        // grow.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                // Every other character, control characters included, passes through unchanged.
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
