/*
 * Immutable username and password pair, passed to ApiClient.loginWithCredentials; both values are
 * stored as given.
 */
package api.client;

public class Credentials {
    private final String username;
    private final String password;

    public Credentials(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

}
