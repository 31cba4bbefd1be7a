package app.exception;

/**
 * An HTTP request head that cannot be parsed. The index is the parser's position: 0 for the
 * request line, 1 for the header lines.
 */
public final class ParseFailure extends Exception {
    private final int index;

    public ParseFailure(String message, Throwable cause, int index) {
        super(message, cause);
        this.index = index;
    }

    /**
     * Tells the caller whether the request line or a header line failed.
     */
    public final int getIndex() {
        return this.index;
    }
}
