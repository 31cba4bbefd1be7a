/*
 * Holds one optional message; only code in this package can create one.
 */
package api.client;

import javax.annotation.Nullable;

public class ResultMessage {
    @Nullable
    private final String message;

    ResultMessage(@Nullable final String message) {
        this.message = message;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
