/*
 * Immutable event message carrying a sender, an identifier, device and team details, an optional
 * callsign, group and position, and source and version strings. Instances come only from the
 * nested builder, since the constructor is private. The builder starts with defaults, callers
 * override fields through chained setters, and build passes everything to the constructor, then
 * stamps the sent and received times onto the inherited envelope.
 */
package app.model2;

import java.util.UUID;

import javax.annotation.Nullable;

import api.client.ApiClient;

public final class CotEvent extends Envelope {

    private final String uid;
    private final String type;
    private Device device;
    private final String how;
    private TeamMember teamMember;
    /**
     * Set from the builder, where it is -1 if setLevel is never called.
     */
    private final int level;
    @Nullable private final String callsign;
    @Nullable private final String group;
    @Nullable private final Coordinates point;
    private final String source;
    private final String version;

    private CotEvent(String id, Endpoint sender, String uid, Device device, TeamMember teamMember, int level, String how, String source, String version, @Nullable String callsign, @Nullable String group, @Nullable Coordinates point, String type) {
        super(id, sender);
        this.uid = uid;
        this.device = device;
        this.teamMember = teamMember;
        this.level = level;
        this.how = how;
        this.source = source;
        this.version = version;
        this.callsign = callsign;
        this.group = group;
        this.point = point;
        this.type = type;
    }

    public final int getLevel() {
        return level;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getCallsign() {
        return callsign;
    }

    public Device getDevice() {
        return device;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    /**
     * Null when the builder's setHow was never called.
     */
    @Nullable
    public final String getHow() {
        return how;
    }

    public String getSource() {
        return source;
    }

    public TeamMember getTeamMember() {
        return teamMember;
    }

    @Nullable
    public Coordinates getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public static class CotEventBuilder {
        /**
         * A random UUID per builder, so each builder gets a distinct id unless setId replaces it;
         * events built twice from one builder share it.
         */
        private String id = UUID.randomUUID().toString();
        private String uid;
        private String group = null;
        private Device device = Device.createUnknown();
        private Endpoint sender;
        private TeamMember teamMember = new TeamMember("Cyan", "Team Member");
        private int level = -1;
        private String how = null;
        @Nullable private Coordinates point = null;
        private Timestamp receivedAt = new Timestamp();
        private Timestamp sentAt = new Timestamp();
        private String source = "fieldsync-fieldsync.sdk";
        /**
         * Read from the jar manifest of the package holding ApiClient; this is null when the
         * manifest declares no implementation version, which build turns into an empty string.
         */
        private String version = ApiClient.class.getPackage().getImplementationVersion();
        private String type = "a-f-G-U-C";
        private String callsign = null;

        /**
         * Sender and uid are the only required inputs; every other field keeps the default above
         * until a setter changes it.
         */
        public CotEventBuilder(Endpoint sender, String uid) {
            this.sender = sender;
            this.uid = uid;
        }

        public CotEvent build() {
            // Also catches setVersion(null); the empty string is written back into the builder, so
            // later builds see it too.
            if (version == null) version = "";
            CotEvent e = new CotEvent(id, sender, uid, device, teamMember, level, how, source, version, callsign, group, point, type);
            // The envelope constructor creates its own timestamps, so these calls replace them
            // with the builder's values.
            e.setReceivedAt(receivedAt);
            e.setSentAt(sentAt);
            return e;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public CotEventBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        public CotEventBuilder setCallsign(@Nullable String callsign) {
            this.callsign = callsign;
            return this;
        }

        public CotEventBuilder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public CotEventBuilder setGroup(@Nullable String group) {
            this.group = group;
            return this;
        }

        public CotEventBuilder setHow(String how) {
            this.how = how;
            return this;
        }

        public CotEventBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public CotEventBuilder setTeamMember(TeamMember teamMember) {
            this.teamMember = teamMember;
            return this;
        }

        public CotEventBuilder setSentAt(Timestamp sentAt) {
            this.sentAt = sentAt;
            return this;
        }

        public CotEventBuilder setReceivedAt(Timestamp receivedAt) {
            this.receivedAt = receivedAt;
            return this;
        }

        public CotEventBuilder setPoint(@Nullable Coordinates point) {
            this.point = point;
            return this;
        }

        public CotEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public CotEventBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public CotEventBuilder setVersion(String version) {
            this.version = version;
            return this;
        }
    }

}
