/*
 * Callback that receives an altitude value together with its timestamp.
 */
package api.client;

public interface ValueSink {
    void accept(long timestamp, float altitude);
}
