package api.client;

/**
 * A name/value pair that is written inside its element's start tag.
 */
public final class XmlAttribute extends XmlNode {
    private final String name; // Attribute name
    private final String value; // Attribute's value

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Values are wrapped in single quotes, so escape must handle the apostrophe. The prefix is the
     * separator before the name, which XmlElement passes as one space.
     */
    void writeXml(StringBuilder stringBuilder, String linePrefix) {
        stringBuilder.append(linePrefix);
        stringBuilder.append(escape(name));
        stringBuilder.append("=");
        stringBuilder.append("'");
        stringBuilder.append(escape(value));
        stringBuilder.append("'");
    }

    /**
     * Get attribute name.
     *
     * @return Attribute's key
     */
    public String getName() {
        return name;
    }

    /**
     * Get attribute value.
     *
     * @return Attribute's value
     */
    public String getValue() {
        return value;
    }
}
