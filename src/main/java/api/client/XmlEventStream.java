package api.client;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects UTF-8 text and cuts out every complete "<?xml ... </event>" span; partial text stays
 * buffered for the next call.
 */
public class XmlEventStream implements StreamSplitter {
    private final Object lock = new Object();
    private StringBuilder buffer;

    private final static int CLOSE_TAG_LENGTH = "</event>".length();

    public XmlEventStream() {
        this.buffer = new StringBuilder();
    }

    @Override
    public List<String> split(byte[] buffer, int offset, int length) {
        synchronized (lock) {
            append(buffer, offset, length);
            return extractEvents();
        }
    }

    public List<String> extractEvents() {
        List<String> result = new ArrayList<>();
        synchronized (lock) {
            int xmlStart = buffer.indexOf("<?xml");
            int xmlEnd = buffer.indexOf("</event>", xmlStart);
            // Text before the first "<?xml" is discarded along with each extracted event.
            while (xmlStart > -1 && xmlEnd > -1 && xmlEnd > xmlStart) {
                int close = xmlEnd + CLOSE_TAG_LENGTH;
                result.add(buffer.substring(xmlStart, close));
                buffer.delete(0, close);
                xmlStart = buffer.indexOf("<?xml");
                xmlEnd = buffer.indexOf("</event>", xmlStart);
            }
        }

        return result;
    }

    public void append(byte[] buffer, int offset, int length) {
        synchronized (lock) {
            // A multibyte character split across two calls decodes into replacement characters,
            // because each chunk is decoded on its own.
            String string = new String(buffer, offset, length, StandardCharsets.UTF_8);
            this.buffer.append(string);
        }
    }
}
