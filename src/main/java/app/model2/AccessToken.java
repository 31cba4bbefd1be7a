package app.model2;

/**
 * A flyaway kit's connection package (user, role, group and resource). The resource is the
 * secret the kit's sign-in token is signed with.
 */
public final class AccessToken {

    private final String user;
    private final String role;
    private final String group;
    private final String resource;

    public AccessToken(String user, String role, String group, String resource) {
        this.user = user;
        this.role = role;
        this.group = group;
        this.resource = resource;
    }

    /**
     * Returns the resource, the signing secret, and not the user. Callers that sign the kit's
     * sign-in token get the secret here.
     */
    public String getToken() {
        return resource;
    }

}
