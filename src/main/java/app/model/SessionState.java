/*
 * Four session stages as bare constants, with no data or transitions defined here.
 */
package app.model;

public enum SessionState {
    LOGIN,
    QUADANIA,
    CONTENT,
    FLYAWAY_KIT
}
