package app.model2;

/**
 * A user's profile, from the server's myinfo answer or a GeoChat contact. The username is the
 * account's e-mail address.
 */
public final class Config {

    private final String uid;
    private final String callsign;
    private final String name;
    private final String org;
    private final String username;
    private final boolean flyawayKitsEnabled;

    /**
     * The argument order is uid, callsign, name, org, username, then the flag. The first five are
     * all strings, so swapping two of them still compiles.
     */
    public Config(String uid, String callsign, String name, String org, String username, boolean flyawayKitsEnabled) {
        this.uid = uid;
        this.callsign = callsign;
        this.name = name;
        this.org = org;
        this.username = username;
        this.flyawayKitsEnabled = flyawayKitsEnabled;
    }

    public String getUid() {
        return uid;
    }

    public String getCallsign() {
        return callsign;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

}
