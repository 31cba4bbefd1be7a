package app.oscar;

/**
 * Switches the TAK link service on and off.
 */
public interface TaskScheduler {
    /**
     * Starts the link after the configured start-up delay.
     */
    void start();

    /**
     * Stops the link, whether it was started by start or by scheduleNow.
     */
    void stop();

    /**
     * Starts the link without delay.
     */
    void scheduleNow();
}
