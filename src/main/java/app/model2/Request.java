/*
 * A request message carrying a Config payload, a Folder, optional text and the sender's device. It
 * is built through the nested builder, which fills in a random id and a default device, then
 * stamps the sent and received times onto the inherited envelope.
 */
package app.model2;

import java.util.UUID;

import javax.annotation.Nullable;

public final class Request extends Envelope {

    private final String text;
    private final Config payload;
    private final Folder folder;
    /**
     * Starts as the unknown placeholder; the constructor keeps it when passed null.
     */
    private Device device = Device.createUnknown();

    public Request(String id, Endpoint sender, Config payload, String text, Folder folder, @Nullable Device device) {
        super(id, sender);
        this.payload = payload;
        this.text = text;
        this.folder = folder;
        if (device != null) this.device = device;
    }

    public Folder getFolder() {
        return folder;
    }

    public Device getDevice() {
        return device;
    }

    public String getText() {
        return text;
    }

    public Config getPayload() {
        return payload;
    }

    public static class RequestBuilder {
        private String text;
        /**
         * Random per builder, so two builds from one builder share an id unless setId changes it.
         */
        private String id = UUID.randomUUID().toString();
        private Endpoint sender;
        private Config payload;
        private Folder folder;
        private Device device = Device.createUnknown();
        private Timestamp receivedAt = new Timestamp();
        private Timestamp sentAt = new Timestamp();

        /**
         * Text stays null unless setText is called.
         */
        public RequestBuilder(Endpoint sender, Config payload, Folder folder) {
            this.sender = sender;
            this.payload = payload;
            this.folder = folder;
        }

        public Request build() {
            // Passing setDevice(null) here still yields the placeholder device, because the
            // constructor ignores null.
            Request r = new Request(id, sender, payload, text, folder, device);
            // Overwrites the timestamps the envelope created in its own constructor.
            r.setReceivedAt(receivedAt);
            r.setSentAt(sentAt);
            return r;
        }

        public RequestBuilder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public RequestBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public RequestBuilder setSentAt(Timestamp sentAt) {
            this.sentAt = sentAt;
            return this;
        }

        public RequestBuilder setReceivedAt(Timestamp receivedAt) {
            this.receivedAt = receivedAt;
            return this;
        }

        public RequestBuilder setId(String id) {
            this.id = id;
            return this;
        }
    }

}
