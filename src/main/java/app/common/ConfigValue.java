package app.common;

import io.reactivex.Observable;

/**
 * A source of extra messages that the TAK link sends to the local TAK client.
 */
public interface ConfigValue {
    /**
     * Each emitted string goes to the local TAK client as one message.
     */
    Observable<String> dataStream();
}
