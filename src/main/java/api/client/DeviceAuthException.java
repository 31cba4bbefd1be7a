/*
 * Unchecked error raised by pollToken for a 400 reply, holding the error code and description from
 * its JSON body.
 */
package api.client;

public class DeviceAuthException extends RuntimeException {
    private final String error;
    private final String errorDescription;

    DeviceAuthException(final String error, final String errorDescription) {
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

}
