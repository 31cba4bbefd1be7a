package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.exception.ParseFailure;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The request head parser of the local Marti proxy.
 */
public class HttpRequestTest {

    /**
     * Returns the index the ParseFailure carries; a head that parses fails the test, so the -1 is
     * never returned.
     */
    private static int failureIndex(String head) throws Exception {
        try {
            HttpRequest.PARSER.parse(new ByteArrayInputStream(head.getBytes(StandardCharsets.UTF_8)));
        } catch (ParseFailure e) {
            return e.getIndex();
        }
        fail("parsed: " + head);
        return -1;
    }

    @Test
    public void rejectsARequestLineWithoutThreePartsAndAHeaderWithoutNameAndValue() throws Exception {
        assertEquals(0, failureIndex("GET /Marti/api/missions\r\n\r\n"));
        assertEquals(0, failureIndex("GET /Marti/api/missions HTTP/1.1 extra\r\n\r\n"));
        // Index 0 is the request line, so the first header is 1, both when it has no colon and
        // when its value is empty.
        assertEquals(1, failureIndex("GET /Marti/api/missions HTTP/1.1\r\nHost 127.0.0.1\r\n\r\n"));
        assertEquals(1, failureIndex("GET /Marti/api/missions HTTP/1.1\r\nContent-Length:\r\n\r\n"));
    }
}
