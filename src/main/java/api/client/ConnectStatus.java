/*
 * Names three connect outcomes: success, name taken, or already exists.
 */
package api.client;

public enum ConnectStatus {
    SUCCESS, NAME_TAKEN, ALREADY_EXISTS
}
