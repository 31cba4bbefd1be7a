/*
 * Reads an HTTP-style header block from a stream one byte at a time, and splits a single header
 * line into a name and a value. HttpRequest.Parser calls readHeaderBlock for the lines, then
 * applies parseHeader to each non-empty line after the request line.
 */
package app.model;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class HeaderReader {
    // Reads CR-terminated lines until two CRLF pairs follow each other; returns the lines and the bytes read
    public static final Pair<List<String>, Integer> readHeaderBlock(InputStream inputStream) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        StringBuilder stringBuilder = new StringBuilder();
        List<String> lines = new ArrayList<>();
        // Counts every read() call made, including a final one that returns -1; for "A\r\n\r\n"
        // the loop stops at 5, which is the number of bytes consumed.
        int index = 1;
        int read = inputStream.read();
        boolean hasCr = false;
        int crlfCount = 0;
        while (read > -1 && crlfCount < 2) {
            byte readByte = (byte) read;
            // A CR ends the current line, so "A\r\n\r\n" yields the lines "A" and "", and the
            // blank line is kept in the list.
            if (readByte == (byte) 13) {
                lines.add(stringBuilder.toString());
                stringBuilder = new StringBuilder();
                hasCr = true;
            } else if (readByte == (byte) 10) {
                // An LF counts toward the end of the block only right after a CR; a lone LF is
                // dropped and neither ends a line nor adds to one.
                if (hasCr) {
                    ++crlfCount;
                }
                hasCr = false;
            } else {
                // Each byte becomes one char with the same code, so multi-byte UTF-8 text is not
                // decoded.
                stringBuilder.append((char)read);
                crlfCount = 0;
                hasCr = false;
            }
            // Once the second CRLF is seen, no further read is made, so the stream stays at the
            // first byte after the header block.
            if (crlfCount < 2) {
                read = inputStream.read();
                ++index;
            }
        }
        return new Pair<>(lines, index);
    }

    public static final Pair<String, String> parseHeader(String header) {
        Intrinsics.checkNotNullParameter(header, "header");
        // Splits at the first colon and trims both parts, so "Host: a:b" gives ("Host", "a:b").
        // The result is null when there is no colon or nothing follows it, as in "Host:".
        int colonIndex = StringsKt.indexOf(header, ':', 0, false);
        return colonIndex > -1 && colonIndex < header.length() - 1 ?
                new Pair(StringsKt.trim(StringsKt.substring(header, RangesKt.until(0, colonIndex))).toString(),
                        StringsKt.trim(StringsKt.substring(header, RangesKt.until(colonIndex + 1, header.length()))).toString()) : null;
    }
}
