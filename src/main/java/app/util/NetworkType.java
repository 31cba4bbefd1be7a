/*
 * Connection states a monitor reports: none, metered or unmetered.
 */
package app.util;

public enum NetworkType {
    NONE,
    METERED,
    NOT_METERED
}
