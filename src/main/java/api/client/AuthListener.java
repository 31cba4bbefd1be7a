package api.client;

import javax.annotation.Nullable;

/**
 * A listener for tracking authentication changes in a {@link ApiClient}.
 * Register with {@link ApiClient#addListener} to activate.
 */
public interface AuthListener {
    /**
     * Triggered when the {@link ApiClient} is disconnected for any reason, including a logout.
     */
    void onDisconnected();

    /**
     * Triggered when the {@link ApiClient} is connected.
     */
    void onConnected();

    /**
     * Triggered when the authentication token changes.
     *
     * @param token - the new token value (if any, null if logged out)
     */
    void onTokenChanged(@Nullable final String token);
}
