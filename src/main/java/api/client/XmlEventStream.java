/*
 * Reassembles CoT XML events from a byte stream that may split them anywhere. append decodes bytes
 * as UTF-8 into a text buffer. extractEvents cuts out each complete span from an <?xml declaration
 * to the first </event> after it. split does both under one lock, so the buffer and the pending
 * bytes stay consistent across threads.
 */
package api.client;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XmlEventStream implements StreamSplitter {
    private final Object lock = new Object();
    private StringBuilder buffer;
    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    private byte[] pending = new byte[0];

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
            // A partial event stays buffered for later calls. Each cut removes everything up to
            // the closing tag, including any text before the declaration.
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
            // The bytes of a multibyte character split across two calls wait in pending and are
            // decoded with the rest of the character on the next call.
            byte[] bytes = Arrays.copyOf(pending, pending.length + length);
            System.arraycopy(buffer, offset, bytes, pending.length, length);
            ByteBuffer in = ByteBuffer.wrap(bytes);
            // UTF-8 never yields more chars than bytes, so this buffer is large enough; malformed
            // bytes become replacement characters.
            CharBuffer string = CharBuffer.allocate(bytes.length);
            // Passing false tells the decoder that more input may follow, so it stops at an
            // incomplete trailing sequence instead of replacing it.
            decoder.decode(in, string, false);
            pending = Arrays.copyOfRange(bytes, in.position(), bytes.length);
            this.buffer.append(string.array(), 0, string.position());
        }
    }
}
