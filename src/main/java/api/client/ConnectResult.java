/*
 * Holds the outcome of a connect attempt: a status, an integer code, and optional message, details
 * and extra text, all fixed at construction. Only the message, details and code have getters here.
 */
package api.client;

import javax.annotation.Nullable;

public class ConnectResult {

    private final ConnectStatus status;
    private final String message;
    private final String details;
    private final int code;
    private final String extra;

    public ConnectResult(final ConnectStatus status, @Nullable final String message,
            @Nullable final String details, final int code,
            @Nullable final String extra) {
        super();
        this.status = status;
        this.message = message;
        this.details = details;
        this.code = code;
        this.extra = extra;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    public int getCode() {
        return code;
    }

}
