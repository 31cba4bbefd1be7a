package app.model2;

import javax.annotation.Nullable;

/**
 * Equality covers every field, the token included; a null field would throw in equals or hashCode.
 */
public final class Session {

    private final String id;
    private final String name;
    /**
     * Not final like the other fields, but no setter is shown, so it never changes after
     * construction.
     */
    private String label;
    private final Timestamp start;
    private final Timestamp expires;
    private final String token;

    public Session(String id, String name, String label, Timestamp start, Timestamp expires, String token) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.start = start;
        this.expires = expires;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Timestamp getExpires() {
        return expires;
    }

    public String getName() {
        return name;
    }

    public Timestamp getStart() {
        return start;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getUid() {
        return id;
    }

    /**
     * The kit's user token: FenveRioApi.parseKit passes the kit "token" in the label slot.
     */
    public String getUserAccessToken() {
        return label;
    }

    /**
     * Stored in the access_token column; FenveRioRepository reads that column back into the label slot.
     */
    public String getAccessToken() {
        return label;
    }

    /**
     * The kit's TAK group: FenveRioApi.parseKit passes "tak_group_tag" in the token slot.
     */
    public String getAsscoiatedGroupTag() {
        return token;
    }

    /**
     * Stored in the group_tag column; FenveRioRepository reads that column back into the token slot.
     */
    public String getGroupTag() {
        return token;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof Session)) return false;
        return id.equals(((Session) o).id) &&
                name.equals(((Session) o).name) &&
                label.equals(((Session) o).label) &&
                start.equals(((Session) o).start) &&
                expires.equals(((Session) o).expires) &&
                token.equals(((Session) o).token);
    }

    @Override
    public int hashCode() {
        // Hash terms follow the same fields as equals, keeping the two consistent.
        int result = id.hashCode() * 31 + name.hashCode();
        result = result * 31 + label.hashCode();
        result = result * 31 + start.hashCode();
        result = result * 31 + expires.hashCode();
        result = result * 31 + token.hashCode();
        return result;
    }

}
