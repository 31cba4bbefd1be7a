package api.client;

import java.io.IOException;
import java.io.StringReader;

import javax.annotation.Nullable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A parsed or built XML tree with at most one root element.
 */
public final class XmlDocument {
    /**
     * Shared by every parse call, so parse must not run on two threads at once.
     */
    private static final XmlParseHandler handler = new XmlParseHandler(); // Reusable, not thread safe

    @Nullable
    private XmlElement root = null; // Root node

    /**
     * Returns null when the parser cannot be created, the input fails to parse, or the handler
     * reports an error or an incomplete tree.
     */
    @Nullable
    static XmlDocument parse(String xml) {
        XmlDocument document = null;
        XmlParseHandler parseHandler;

        try {
            StringReader stringReader = new StringReader(xml);

            InputSource inputSource = new InputSource(stringReader);

            // The input is already a Java string, so this declared encoding only informs the
            // parser.
            inputSource.setEncoding("UTF-8");

            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();

            parseHandler = handler;

            saxParser.parse(inputSource, parseHandler);

            // The handler is reset in startDocument, so state from an earlier parse does not leak
            // into this one.
            document = parseHandler.getDocument();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Unparsable input yields no document
        }

        return document;
    }

    /**
     * Convert XML document to string.
     *
     * @return String representation of this XML document
     */
    public String toXml() {
        StringBuilder stringBuilder = new StringBuilder();

        // The declaration is always written, even when there is no root.
        stringBuilder.append("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n");

        if (root != null) {
            root.writeXml(stringBuilder, "");
        }

        return stringBuilder.toString();
    }

    /**
     * Gets document's root node.
     *
     * @return Root node
     */
    @Nullable
    public XmlElement getRoot() {
        return root;
    }

    /**
     * Set document's root node.
     *
     * @param element Root node
     */
    public void setRoot(@Nullable XmlElement element) {
        this.root = element;
    }

    // Other names callers use for parsing and writing.

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        @Nullable
        public XmlDocument parse(String xml) {
            return XmlDocument.parse(xml);
        }
    }

    public String getXml() {
        return toXml();
    }

    /**
     * The document as text; without the declaration only the root element is written.
     */
    public String serialize(boolean withDeclaration) {
        if (withDeclaration) {
            return toXml();
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (root != null) {
            root.writeXml(stringBuilder, "");
        }
        return stringBuilder.toString();
    }

    // Bit 0 of the mask means the flag was not given and defaults to true
    public static String serialize$default(XmlDocument document, boolean withDeclaration, int mask, Object marker) {
        return document.serialize((mask & 1) != 0 ? true : withDeclaration);
    }
}
