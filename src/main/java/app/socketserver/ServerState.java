/*
 * States a socket server can be in, from idle through a client connection to stopped or error.
 */
package app.socketserver;

public enum ServerState {
    IDLE,
    STARTING,
    STARTED,
    STOPPED,
    CLIENT_PENDING,
    CONNECTED_TO_CLIENT,
    DISCONNECTED_FROM_CLIENT,
    ERROR
}
