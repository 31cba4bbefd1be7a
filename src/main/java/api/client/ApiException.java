/*
 * Checked exception for API failures; only code in this package can construct it.
 */
package api.client;

public class ApiException extends Exception {
    ApiException(String message) {
        super(message);
    }
}
