package api.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * An element holds either text or children when written: non-empty text takes precedence, and the
 * children are then not written.
 */
public final class XmlElement extends XmlNode {
    final String tag; // Node tag

    @Nullable
    private String text = ""; // Tag's value

    private List<XmlAttribute> attributes = new ArrayList<>(); // List of tag's attributes

    private List<XmlElement> children = new ArrayList<>(); // Child elements

    public XmlElement(String tag) {
        this.tag = tag;
    }

    void writeXml(StringBuilder stringBuilder, String linePrefix) {
        stringBuilder.append(linePrefix);
        stringBuilder.append("<");
        stringBuilder.append(escape(tag));

        String childPrefix = linePrefix + "    ";
        // Null text and empty text are treated alike.
        boolean isEmpty = text == null || text.isEmpty();

        for (XmlAttribute attribute : attributes) {
            attribute.writeXml(stringBuilder, " ");
        }

        // An element with no text and no children is written self-closing, for example <a x='1'/>.
        if (!isEmpty || children.size() > 0) {
            String value;

            if (!isEmpty) {
                stringBuilder.append(">");

                value = escape(text);
            } else {
                int i;

                for (i = 0; i < children.size(); i++) {
                    if (i == 0) {
                        // The first child starts on a new line. Children are indented four spaces
                        // per level.
                        stringBuilder.append(">\n");
                    }

                    children.get(i).writeXml(stringBuilder, childPrefix);

                    if (i < children.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }

                stringBuilder.append("\n");

                // The closing tag goes on its own line at the parent's indentation, for example
                // <a>\n    <b/>\n</a>.
                value = linePrefix;
            }

            stringBuilder.append(value);
            stringBuilder.append("</");
            stringBuilder.append(escape(tag));
            stringBuilder.append(">");
        } else {
            stringBuilder.append("/>");
        }
    }

    /**
     * Get attribute by name, optionally ignoring case differences.
     *
     * @param name       Attribute name
     * @param ignoreCase Whether the lookup ignores case
     * @return Matching attribute or null
     */
    @Nullable
    public String getAttribute(String name, boolean ignoreCase) {
        String attrName;
        // With ignoreCase both sides are lowercased using the default locale. The first match
        // wins, and duplicates are not reached.
        String targetName = ignoreCase ? name.toLowerCase() : name;

        for (XmlAttribute attribute : attributes) {
            attrName = attribute.getName();

            if (ignoreCase) {
                attrName = attrName.toLowerCase();
            }

            if (attrName.equals(targetName)) {
                return attribute.getValue();
            }
        }

        return null;
    }

    /**
     * Get all attributes found on this element.
     */
    public List<XmlAttribute> getAttributes() {
        // Returns the live list, so callers add attributes through it.
        return attributes;
    }

    /**
     * Get all child elements.
     *
     * @return List of children
     */
    public List<XmlElement> getChildren() {
        // Returns the live list, so callers append children through it.
        return children;
    }

    /**
     * Get child elements with a particular tag.
     *
     * @param tag        Desired child tag
     * @param ignoreCase Whether the lookup ignores case
     * @return List of children with the tag
     */
    public List<XmlElement> getChildrenNamed(String tag, boolean ignoreCase) {
        // Returns a new list, so changing it does not affect this element.
        List<XmlElement> result = new ArrayList<>();

        String elementTag;
        String targetTag = ignoreCase ? tag.toLowerCase() : tag;

        for (XmlElement element : children) {
            elementTag = element.tag;

            if (ignoreCase) {
                elementTag = elementTag.toLowerCase();
            }

            if (elementTag.equals(targetTag)) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Get direct child element with the given name.
     *
     * @param name       Desired child tag
     * @param ignoreCase Whether the lookup ignores case
     * @return Child with the name or null
     */
    @Nullable
    public XmlElement getChild(String name, boolean ignoreCase) {
        String elementName;
        // Returns the first matching child only.
        String targetName = ignoreCase ? name.toLowerCase() : name;

        for (XmlElement element : children) {
            elementName = element.tag;

            if (ignoreCase) {
                elementName = elementName.toLowerCase();
            }

            if (elementName.equals(targetName)) {
                return element;
            }
        }

        return null;
    }

    /**
     * Get element's inner text.
     *
     * @return Inner text
     */
    public String getText() {
        return text;
    }

    /**
     * Check if element has a child with a given tag.
     *
     * @param name       Name of the desired child
     * @param ignoreCase Whether the lookup ignores case
     * @return True if child is found by name, false otherwise
     */
    public boolean hasChild(String name, boolean ignoreCase) {
        return getChild(name, ignoreCase) != null;
    }

    /**
     * Set element's inner text.
     *
     * @param text Inner text
     */
    public void setText(@Nullable String text) {
        this.text = text;
    }

    // Other names callers use for the tag and the attributes.

    public String getName() {
        return tag;
    }

    @Nullable
    public String getAttribute(String name) {
        return getAttribute(name, false);
    }

    public void addAttribute(XmlAttribute attribute) {
        attributes.add(attribute);
    }
}
