/*
 * Checked exception for a failed request, holding the HTTP status code, or -1 when the response
 * body was unusable.
 */
package api.client;

public final class ApiException2 extends Exception {
    private final int statusCode;

    ApiException2(final String message, final int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
