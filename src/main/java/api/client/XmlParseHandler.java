/*
 * A SAX handler that builds an XmlElement tree. startElement creates an element with its
 * attributes, attaches it to the element on top of the stack, and pushes it. characters
 * accumulates text, and endElement gives that trimmed text to the top element before popping it.
 * The root element is never popped, so getDocument yields a document only when no error was
 * reported and exactly one element remains. startDocument resets all state, which lets one
 * instance be reused across parses.
 */
package api.client;

import java.io.StringReader;
import java.util.Stack;

import javax.annotation.Nullable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class XmlParseHandler extends DefaultHandler {
    private boolean hasError = false; // Something bad happened
    private StringBuilder text = new StringBuilder(); // Temporary value buffer
    private Stack<XmlElement> elementStack = new Stack<>(); // Element stack

    @Nullable
    public XmlDocument getDocument() {
        XmlDocument document;

        if (!hasError && elementStack.size() == 1) {
            document = new XmlDocument();

            // Popping empties the stack, so a second call returns null until the next parse.
            document.setRoot(elementStack.pop());
        } else {
            document = null;
        }

        return document;
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        XmlElement element;

        // Only text gathered since the latest start tag counts, so for <a>x<b>y</b>z</a> b gets
        // "y" and a gets "z". Elements that receive no characters keep their default empty text.
        if (text.length() > 0) {
            element = elementStack.peek();

            element.setText(text.toString().trim());

            text.setLength(0);
        }

        // Keeping the last element on the stack is what leaves the root for getDocument.
        if (elementStack.size() > 1) {
            elementStack.pop();
        }
    }

    @Override
    public void error(SAXParseException e) {
        hasError = true;
    }

    @Override
    public void fatalError(SAXParseException e) {
        hasError = true;
    }

    /**
     * Every external entity resolves to empty input.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        hasError = false;

        elementStack.clear();

        text.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        XmlAttribute attribute;
        XmlElement element = new XmlElement(qName);

        // Text seen before a child's start tag is discarded here.
        text.setLength(0);

        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                attribute = new XmlAttribute(attributes.getQName(i), attributes.getValue(i));

                element.getAttributes().add(attribute);
            }
        }

        if (elementStack.size() > 0) {
            elementStack.peek().getChildren().add(element);
        }

        elementStack.push(element);
    }
}
