package app.common;

import javax.annotation.Nullable;

/**
 * A step in the TAK link's message chain. process sees each message from the local TAK client on
 * its way to the group, transform each group message on its way to the client; null drops the
 * message.
 */
public interface ConfigKey {
    /**
     * Returning the message unchanged lets it pass this step.
     */
    @Nullable
    String process(String message);

    @Nullable
    String transform(String message);
}
