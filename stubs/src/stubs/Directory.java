/*
 * Stand-in for the back-end's own records: the accounts of the organization "acme", its twelve TAK
 * groups, the team content files, the two flyaway kits, the missions, and every token, one-time code
 * and device code the stand-in servers have issued. Kept in memory; shared by StandIn's servers.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Directory {
    static final String ORG = "acme";
    static final int DEVICE_CODE_SECONDS = 600;
    static final int DEVICE_POLL_SECONDS = 5;

    static final class User {
        final int id;
        final String email, password, name, callsign, title;
        final boolean otp;
        volatile String quadaniaStatus;

        User(int id, String email, String password, String name, String callsign, String title,
             boolean otp, String quadaniaStatus) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
            this.callsign = callsign;
            this.title = title;
            this.otp = otp;
            this.quadaniaStatus = quadaniaStatus;
        }
    }

    static final class Group {
        final long id;
        final String flowTag, name, description, createdAt, updatedAt;

        Group(long id, String flowTag, String name, String description, String createdAt, String updatedAt) {
            this.id = id;
            this.flowTag = flowTag;
            this.name = name;
            this.description = description;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
        }

        boolean answersTo(String key) {
            return String.valueOf(id).equals(key) || flowTag.equals(key) || name.equals(key);
        }
    }

    static final class Kit {
        final int id;
        final String uid, name, token, startOn, endOn, groupTag, user, role, password;

        Kit(int id, String uid, String name, String startOn, String endOn, String groupTag) {
            this.id = id;
            this.uid = uid;
            this.name = name;
            this.token = newToken("fk");
            this.startOn = startOn;
            this.endOn = endOn;
            this.groupTag = groupTag;
            this.user = uid + "-user";
            this.role = "team_member";
            this.password = newToken("kp");
        }
    }

    static final class FileEntry {
        final String uid, name, mime, hash, creatorUid, submitter, submitted;
        final byte[] bytes;
        final List<String> keywords;

        FileEntry(String name, String mime, byte[] bytes, String creatorUid, String submitter,
                  String submitted, List<String> keywords) {
            this.uid = UUID.nameUUIDFromBytes((name + ":" + sha256(bytes)).getBytes(StandardCharsets.UTF_8)).toString();
            this.name = name;
            this.mime = mime;
            this.bytes = bytes;
            this.hash = sha256(bytes);
            this.creatorUid = creatorUid;
            this.submitter = submitter;
            this.submitted = submitted;
            this.keywords = keywords;
        }
    }

    static final class DeviceGrant {
        final String deviceCode, userCode, clientId, scope;
        final long expiresAt;
        long lastPoll;
        volatile User approvedFor;

        DeviceGrant(String deviceCode, String userCode, String clientId, String scope, long expiresAt) {
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.clientId = clientId;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }
    }

    static final class Pending {
        final User user;
        final String code;

        Pending(User user, String code) {
            this.user = user;
            this.code = code;
        }
    }

    static final class Access {
        final Group group;
        final Object principal;

        Access(Group group, Object principal) {
            this.group = group;
            this.principal = principal;
        }
    }

    static final class Mission {
        final String name, guid, createTime;
        String description, creatorUid, tool, group, defaultRole;
        final Set<String> hashes = new LinkedHashSet<>();
        final Set<String> uids = new LinkedHashSet<>();
        final Set<String> subscribers = new LinkedHashSet<>();
        final List<Map<String, Object>> changes = new ArrayList<>();

        Mission(String name) {
            this.name = name;
            this.guid = UUID.randomUUID().toString();
            this.createTime = now();
        }
    }

    private static final SecureRandom random = new SecureRandom();

    final String clientKey;
    final String clientId;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Group> groups = new ArrayList<>();
    final List<Kit> kits = new ArrayList<>();
    final List<FileEntry> files = new CopyOnWriteArrayList<>();
    final Map<String, Object> tokens = new ConcurrentHashMap<>();
    final Map<String, Pending> otps = new ConcurrentHashMap<>();
    final Map<String, DeviceGrant> deviceCodes = new ConcurrentHashMap<>();
    final Map<String, Access> access = new ConcurrentHashMap<>();
    final Map<String, Mission> missions = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> feedSubscriptions = new LinkedHashMap<>();
    final List<String> videoFeeds = new CopyOnWriteArrayList<>();

    Directory(String clientKey, String clientId) {
        this.clientKey = clientKey;
        this.clientId = clientId;
        addUser(new User(101, "alice@acme.test", "alice-pass", "Alice Archer", "ALPHA-1", "Team Lead", false, "not_quadania"));
        addUser(new User(102, "bob@acme.test", "bob-pass", "Bob Baker", "BRAVO-2", "Medic", true, "not_quadania"));
        addUser(new User(103, "carol@acme.test", "carol-pass", "Carol Chen", "CHARLIE-3", "Observer", false,
                "admin_approval_required_quadania"));

        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India",
                "Juliett", "Kit North", "Kit South"};
        long base = 1704067200000L; // 2024-01-01T00:00:00.000Z
        for (int i = 0; i < names.length; i++) {
            String tag = names[i].toLowerCase(Locale.ROOT).replace(' ', '-');
            groups.add(new Group(i + 1, tag, names[i], names[i] + " team of " + ORG,
                    format(base + i * 86400000L), format(base + i * 86400000L + 3600000L * (i + 1))));
        }

        long now = System.currentTimeMillis();
        kits.add(new Kit(901, "kit-0001", "Flyaway Kit North", format(now - 86400000L), format(now + 30 * 86400000L), "kit-north"));
        kits.add(new Kit(902, "kit-0002", "Flyaway Kit South", format(now - 86400000L), format(now + 30 * 86400000L), "kit-south"));

        String[][] content = {
                {"CalteNixConfig.zip", "application/zip"},
                {"RouteNorth.kml", "application/vnd.google-earth.kml+xml"},
                {"Briefing.txt", "text/plain"},
                {"Checkpoints.csv", "text/csv"},
                {"TeamRoster.json", "application/json"},
                {"AreaMap.zip", "application/zip"},
                {"FrequencyPlan.txt", "text/plain"},
                {"RallyPoints.kml", "application/vnd.google-earth.kml+xml"},
                {"SiteSurvey.zip", "application/zip"},
                {"Waypoints.gpx", "application/gpx+xml"},
                {"Notes.md", "text/markdown"},
        };
        List<User> submitters = new ArrayList<>(users.values());
        for (int i = 0; i < content.length; i++) {
            User by = submitters.get(i % submitters.size());
            boolean zip = content[i][1].equals("application/zip");
            byte[] bytes = zip ? zip(content[i][0]) : (content[i][0] + " for " + ORG + ", item " + (i + 1) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            files.add(new FileEntry(content[i][0], content[i][1], bytes, "ANDROID-" + by.callsign, by.email,
                    format(base + i * 7200000L), zip ? List.of("missionpackage") : List.of()));
        }
    }

    private void addUser(User user) {
        users.put(user.email, user);
    }

    User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    String issue(Object principal) {
        String token = newToken("rt");
        tokens.put(token, principal);
        return token;
    }

    /** A new sign-in replaces the user's earlier one-time code. */
    String issueOtp(User user) {
        otps.values().removeIf(pending -> pending.user == user);
        String token = newToken("otp");
        otps.put(token, new Pending(user, String.format("%06d", random.nextInt(1000000))));
        return token;
    }

    DeviceGrant newDeviceGrant(String clientId, String scope) {
        String letters = "BCDFGHJKLMNPQRSTVWXZ";
        StringBuilder userCode = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            userCode.append(letters.charAt(random.nextInt(letters.length())));
        }
        DeviceGrant grant = new DeviceGrant(newToken("dc"), userCode.toString(), clientId, scope,
                System.currentTimeMillis() + DEVICE_CODE_SECONDS * 1000L);
        deviceCodes.put(grant.deviceCode, grant);
        return grant;
    }

    DeviceGrant grantByUserCode(String userCode) {
        String wanted = userCode == null ? "" : userCode.replace("-", "").trim().toUpperCase(Locale.ROOT);
        for (DeviceGrant grant : deviceCodes.values()) {
            if (grant.userCode.equals(wanted) && grant.expiresAt > System.currentTimeMillis()) {
                return grant;
            }
        }
        return null;
    }

    Group group(String key) {
        for (Group group : groups) {
            if (group.answersTo(key)) {
                return group;
            }
        }
        return null;
    }

    Kit kitByToken(String token) {
        for (Kit kit : kits) {
            if (kit.token.equals(token)) {
                return kit;
            }
        }
        return null;
    }

    FileEntry file(String hashOrUid) {
        for (FileEntry file : files) {
            if (file.hash.equalsIgnoreCase(hashOrUid) || file.uid.equals(hashOrUid)) {
                return file;
            }
        }
        return null;
    }

    FileEntry fileNamed(String name) {
        for (FileEntry file : files) {
            if (file.name.equals(name)) {
                return file;
            }
        }
        return null;
    }

    static String newToken(String prefix) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder(prefix).append('-');
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static String format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
            zip.putNextEntry(entry("MANIFEST/manifest.xml"));
            zip.write(("<MissionPackageManifest version=\"2\"><Configuration><Parameter name=\"uid\" value=\"" + uid
                    + "\"/><Parameter name=\"name\" value=\"" + name + "\"/></Configuration><Contents>"
                    + "<Content ignore=\"false\" zipEntry=\"readme.txt\"/></Contents></MissionPackageManifest>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(entry("readme.txt"));
            zip.write((name + " of " + ORG + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1704067200000L); // same bytes, so the same hash, on every start
        return entry;
    }
}
