package xml;

import api.client.XmlDocument;
import api.client.XmlElement;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Builds XML trees from an element tag and a block that fills in the new element.
 */
public final class XmlBuilder {
    private XmlBuilder() {
    }

    /**
     * A document whose root is the element the block configured.
     */
    public static XmlDocument document(String rootTag, Function1<? super XmlElement, Unit> init) {
        XmlDocument document = new XmlDocument();
        // The block finishes before the element becomes root; an exception from it means no
        // document is returned.
        document.setRoot(element(rootTag, init));
        return document;
    }

    public static XmlElement element(String tag, Function1<? super XmlElement, Unit> init) {
        XmlElement element = new XmlElement(tag);
        // Invoked once, on the new element.
        init.invoke(element);
        return element;
    }
}
