/*
 * Three connection states, with no data or behavior of their own.
 */
package app.model;

public enum ConnectionState {
    OK,
    CONNECTED,
    STOPPED
}
