/*
 * Parses an HTTP request head from a stream into an immutable value holding the method, path,
 * protocol and headers. Parser.parse gets the lines from HeaderReader.readHeaderBlock. It treats
 * the first non-empty line as the request line and each later non-empty line as a "name: value"
 * header, and throws ParseFailure at the first line that fails. Only the head is read, so the
 * stream is left at the first byte after the blank line.
 */
package app.model;

import logging.Logger;
import app.exception.ParseFailure;
import kotlin.Triple;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import lombok.Getter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpRequest {
    /**
     * Shared parser instance; it holds no fields, so one instance serves every call.
     */
    public static final Parser PARSER = new Parser(null);
    @Getter private final String method;
    @Getter private final String path;
    private final String protocol;
    @Getter private final Map<String, String> headers;

    public HttpRequest(String method, String path, String protocol, Map<String, String> headers) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        Intrinsics.checkNotNullParameter(headers, "headers");

        this.method = method;
        this.path = path;
        this.protocol = protocol;
        this.headers = headers;
    }

    public final static class Parser {
        private Parser() {}

        public Parser(DefaultConstructorMarker marker) {
            this();
        }

        public final HttpRequest parse(InputStream inputStream) throws IOException, ParseFailure {
            Intrinsics.checkNotNullParameter(inputStream, "inputStream");
            // 0 = expecting the request line, 1 = reading header lines
            int index = 0;
            String method = "";
            String path = "";
            String protocol = "";
            // Header names keep their case as sent; a repeated name overwrites the earlier value,
            // so "A: 1" followed by "A: 2" leaves "2".
            Map<String, String> headers = new HashMap<>();
            Pair<List<String>, Integer> result = HeaderReader.readHeaderBlock(inputStream);
            for (String line: result.getFirst()) {
                // Empty lines, including the one that closes the block, are skipped rather than
                // treated as errors.
                if (!(line.length() == 0)) {
                    switch (index) {
                        case 0:
                            Triple<String, String, String> requestLine = this.parseRequestLine(line);
                            if (requestLine == null) {
                                // The current state is passed as the failure's third argument: 0
                                // for a bad request line, 1 for a bad header.
                                throw new ParseFailure("Unable to parse header " + line, null, index);
                            } else {
                                method = requestLine.getFirst();
                                path = requestLine.getSecond();
                                protocol = requestLine.getThird();
                            }
                            // From here on, every later non-empty line goes to case 1, so a second
                            // request-like line is parsed as a header.
                            index += 1;
                            break;
                        case 1:
                            Pair<String, String> header = HeaderReader.parseHeader(line);
                            if (header == null) {
                                throw new ParseFailure("Unable to parse header (" + line + ")", null, index);
                            } else {
                                headers.put(header.getFirst(), header.getSecond());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // If the block has no non-empty line, as with an empty stream, the result has empty
            // method, path and protocol and no headers.
            return new HttpRequest(method, path, protocol, headers);
        }

        private final Triple<String, String, String> parseRequestLine(String line) {
            // Splits on single spaces and keeps empty tokens. So "GET  / HTTP/1.1", with a doubled
            // space, gives four tokens and is rejected, and so is a two-part line such as "GET /".
            List<String> tokens = StringsKt.split(line, new String[]{" "}, false, 0);
            if (tokens.size() != 3) {
                Logger.log("Unable to parse info (" + line + ").  Expecting 3 parts, have " + tokens.size() + " parts");
                return null;
            } else {
                // Only the method is uppercased, using the default locale; path and protocol are
                // kept as sent.
                String method = tokens.get(0).toUpperCase();
                Intrinsics.checkNotNullExpressionValue(method, "this as java.lang.String).toUpperCase()");
                return new Triple<>(method, tokens.get(1), tokens.get(2));
            }
        }
    }

    public String toString() {
        return "HttpRequestDetails(method=" + this.method + ", path=" + this.path + ", protocol=" + this.protocol + ", headers=" + this.headers + ")";
    }

    public int hashCode() {
        // Uses the standard multiply-by-31 combination over the same four fields that equals
        // compares, so equal requests share a hash.
        return ((this.method.hashCode() * 31 + this.path.hashCode()) * 31 + this.protocol.hashCode()) * 31 + this.headers.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof app.model.HttpRequest)) {
            return false;
        } else {
            app.model.HttpRequest that = (app.model.HttpRequest)other;
            // Fields are compared in declaration order, and the header maps are compared by
            // content through Map.equals.
            if (!Intrinsics.areEqual(this.method, that.method)) {
                return false;
            } else if (!Intrinsics.areEqual(this.path, that.path)) {
                return false;
            } else if (!Intrinsics.areEqual(this.protocol, that.protocol)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.headers, that.headers);
            }
        }
    }
}
