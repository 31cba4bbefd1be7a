package api.client;

import app.model2.Timestamp;

/**
 * A mission package listed by the server: its metadata, the time it was submitted and its hash.
 */
public class ContentItem {
    private final String id;
    private final String name;
    private final Timestamp submissionTime;
    private final long size;
    private final String creatorUid;
    private final String submissionUser;
    private final String uid;
    private final String mime;
    private final String hash;

    /**
     * All values are kept as given; none is checked, trimmed or defaulted.
     */
    public ContentItem(final String id, final String name, final Timestamp submissionTime, final long size,
                       final String creatorUid, final String submissionUser, final String uid,
                       final String mime, final String hash) {
        this.id = id;
        this.name = name;
        this.submissionTime = submissionTime;
        this.size = size;
        this.creatorUid = creatorUid;
        this.submissionUser = submissionUser;
        this.uid = uid;
        this.mime = mime;
        this.hash = hash;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Stored as the total size of the item's download ticket.
     */
    public long getSize() {
        return size;
    }

    public String getMime() {
        return mime;
    }

    /**
     * The user who submitted the package.
     */
    public String getCreator() {
        // Returns submissionUser, not creatorUid.
        return submissionUser;
    }

    public Timestamp getSubmissionTime() {
        return submissionTime;
    }

    /**
     * Must not be null; DownloadTicketRepository treats an empty hash as absent and asks for the
     * file by uid.
     */
    public String getHash() {
        return hash;
    }

}
