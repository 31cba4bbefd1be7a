package api.client;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The splitter that cuts CoT events out of the local ATAK client's TCP stream and the group's
 * WebSocket frames.
 */
public class XmlEventStreamTest {
    private static final String PING = "<?xml version=\"1.0\"?><event uid=\"p\" type=\"t-x-c-t\"><point lat=\"0\" lon=\"0\"/></event>";
    /**
     * Single quotes, standalone and a newline after the declaration: the declaration and
     * everything up to the end of the event come out as one event.
     */
    private static final String SA = "<?xml version='1.0' standalone='yes'?>\n<event uid=\"a\" type=\"a-f-G\"><detail/></event>";

    private static List<String> split(XmlEventStream stream, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return stream.split(bytes, 0, bytes.length);
    }

    @Test
    public void cutsWholeDeclaredEventsAcrossReadsAndDropsEverythingElse() {
        XmlEventStream stream = new XmlEventStream();
        // An event arriving in two reads comes out whole after the second.
        assertEquals(Collections.emptyList(), split(stream, PING.substring(0, 30)));
        assertEquals(Arrays.asList(PING), split(stream, PING.substring(30)));

        // Several events and stray text in one read: the events in order, the text dropped, and a
        // trailing partial event kept for the next read.
        assertEquals(Arrays.asList(SA, PING), split(stream, "keep-alive\n" + SA + "\n" + PING + SA.substring(0, 10)));
        assertEquals(Arrays.asList(SA), split(stream, SA.substring(10)));

        // An event without the XML declaration is never extracted, and does not hold back the
        // declared events after it.
        assertEquals(Arrays.asList(PING), split(stream, "<event uid=\"n\" type=\"a-f-G\"></event>" + PING));
        assertEquals(Arrays.asList(SA), split(stream, SA));
    }

    @Test
    public void keepsACharacterWhoseBytesArriveInTwoReads() {
        XmlEventStream stream = new XmlEventStream();
        // Every character before the "ü" is one UTF-8 byte, so its char index equals its byte
        // index.
        String event = PING.replace("uid=\"p\"", "uid=\"Zürich\"");
        byte[] bytes = event.getBytes(StandardCharsets.UTF_8);
        // The read ends between the two bytes of the "ü".
        int cut = event.indexOf('ü') + 1;
        assertEquals(Collections.emptyList(), stream.split(bytes, 0, cut));
        // The second read starts at offset cut and holds the remaining bytes.
        assertEquals(Arrays.asList(event), stream.split(bytes, cut, bytes.length - cut));
    }
}
