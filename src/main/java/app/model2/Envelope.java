/*
 * Base message holding a fixed id and sender, plus sent and received times that the subclasses'
 * builders overwrite through the setters.
 */
package app.model2;

public class Envelope {

    /**
     * Defaults to a fresh no-argument Timestamp for each envelope.
     */
    private Timestamp receivedAt = new Timestamp();
    private Timestamp sentAt = new Timestamp();
    private final String id;
    private final Endpoint sender;

    public Envelope(String id, Endpoint sender) {
        this.id = id;
        this.sender = sender;
    }

    public Endpoint getSender() {
        return sender;
    }

    public Timestamp getSentAt() {
        return sentAt;
    }

    public Timestamp getReceivedAt() {
        return receivedAt;
    }

    public String getId() {
        return id;
    }

    public void setSentAt(Timestamp sentAt) {
        this.sentAt = sentAt;
    }

    public void setReceivedAt(Timestamp receivedAt) {
        this.receivedAt = receivedAt;
    }

}
