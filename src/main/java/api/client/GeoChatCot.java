/*
 * Translates chat Requests to and from b-t-f CoT events. toCot puts the sender first among the
 * folder's contacts and assembles the detail from the builder methods. toGeoChat reverses this: it
 * rebuilds the sender from the event uid and __chat, the contacts and group chain from the
 * hierarchy or a single contact, and the text from remarks. It then checks the result with
 * isValidChat. Both directions treat a folder without a parent group as a two-person direct chat.
 */
package api.client;

import app.model2.Config;
import app.model2.Device;
import app.model2.Folder;
import app.model2.Request;
import app.model2.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

final class GeoChatCot {

    /**
     * Expects contacts ordered with the sender at index 0, so index 1 is the other party in a
     * direct chat. The room's label and id come from the topmost group when there is one,
     * otherwise from that contact.
     */
    private static XmlElement buildChat(Request request, List<Config> contacts) {
        TreeNode root = findRootGroup(request);
        String chatroom = root != null ? root.getLabel() : contacts.get(1).getCallsign();
        String folder = request.getFolder().getName();
        String groupOwner = (folder != null && folder.equals(request.getPayload().getUid())) ? "true" : "false";
        String chatgrpId = (root != null) ? root.getId() : contacts.get(1).getUid();
        // A direct chat has no parent group and uses the fixed RootContactGroup id as its parent.
        String chatroomId = (request.getFolder().getParent() != null) ? request.getFolder().getParent().getId() : "RootContactGroup";

        XmlElement element = new XmlElement("__chat");
        element.getAttributes().add(new XmlAttribute("senderCallsign", request.getPayload().getCallsign()));
        element.getAttributes().add(new XmlAttribute("groupOwner", groupOwner));
        element.getAttributes().add(new XmlAttribute("chatroom", chatroom));
        element.getAttributes().add(new XmlAttribute("id", chatgrpId));
        element.getAttributes().add(new XmlAttribute("parent", chatroomId));

        element.getChildren().add(buildChatGroup(chatgrpId, contacts));

        TreeNode channel = request.getFolder().getParent();
        if (channel != null) {
            element.getChildren().add(buildHierarchy(channel, contacts));
        }

        return element;
    }

    /**
     * Each contact becomes a numbered attribute: uid0 for the sender, uid1 for the next contact,
     * and so on.
     */
    private static XmlElement buildChatGroup(String itemId, List<Config> contacts) {
        XmlElement element = new XmlElement("chatgrp");
        element.getAttributes().add(new XmlAttribute("id", itemId));

        for (int i = 0; i < contacts.size(); i++) {
            Config contact = contacts.get(i);
            element.getAttributes().add(new XmlAttribute("uid" + i, contact.getUid()));
        }

        return element;
    }

    /**
     * Walks from the given group up through its parents, nesting each ancestor inside the previous
     * element. The outermost group element is therefore the starting group, the innermost is the
     * topmost ancestor, and the contacts go into the innermost one. For Squad under Platoon this
     * gives group Squad > group Platoon > contacts. It is called only with a non-null root, so
     * lastElement is set before the contact loop.
     */
    private static XmlElement buildHierarchy(TreeNode root, List<Config> contacts) {
        XmlElement rootElement = null;
        XmlElement lastElement = null;
        TreeNode node = root;
        while (node != null) {
            XmlElement temp = new XmlElement("group");
            temp.getAttributes().add(new XmlAttribute("name", node.getLabel()));
            temp.getAttributes().add(new XmlAttribute("uid", node.getId()));

            if (lastElement != null) {
                lastElement.getChildren().add(temp);
            }

            if (rootElement == null) {
                rootElement = temp;
            }

            lastElement = temp;
            node = node.getParent();
        }

        for (Config contact : contacts) {
            XmlElement element = new XmlElement("contact");
            element.getAttributes().add(new XmlAttribute("name", contact.getCallsign()));
            element.getAttributes().add(new XmlAttribute("uid", contact.getUid()));
            lastElement.getChildren().add(element);
        }

        XmlElement element = new XmlElement("hierarchy");
        element.getChildren().add(rootElement);
        return element;
    }

    private static XmlElement buildLink(Config config) {
        XmlElement element = new XmlElement("link");
        element.getAttributes().add(new XmlAttribute("relation", "p-p"));
        element.getAttributes().add(new XmlAttribute("uid", config.getUid()));
        element.getAttributes().add(new XmlAttribute("type", "a-f-G-U-C"));
        return element;
    }

    /**
     * Starts at index 1 so the sender, placed first by reorderWithSender, gets no dest entry.
     */
    private static XmlElement buildMarti(List<Config> contacts) {
        XmlElement marti = new XmlElement("marti");
        for (int i = 1; i < contacts.size(); i++) {
            Config contact = contacts.get(i);
            XmlElement dest = new XmlElement("dest");
            dest.getAttributes().add(new XmlAttribute("callsign", contact.getCallsign()));
            marti.getChildren().add(dest);
        }

        return marti;
    }

    private static XmlElement buildRemarks(Request payload, List<Config> contacts) {
        String source = "BAO.F.ATAK." + payload.getPayload().getUid();
        XmlElement element = new XmlElement("remarks");
        element.getAttributes().add(new XmlAttribute("time", payload.getReceivedAt().toString()));
        element.getAttributes().add(new XmlAttribute("source", source));
        // Only a direct chat names its recipient, the contact at index 1, in a to attribute.
        if (payload.getFolder().getParent() == null) {
            element.getAttributes().add(new XmlAttribute("to", contacts.get(1).getUid()));
        }
        element.setText(payload.getText());
        return element;
    }

    private static XmlElement buildServerDestination(Config config) {
        XmlElement element = new XmlElement("__serverdestination");
        String destinations = "*:-1:stcp:" + config.getUid();
        element.getAttributes().add(new XmlAttribute("destinations", destinations));
        return element;
    }

    @Nullable
    public static Request toGeoChat(CotEvent cotEvent) {
        XmlElement root = cotEvent.getDetail();
        if (root == null) return null;

        // The event uid must have the GeoChat.<sender>.<room>.<message> form that toCot writes;
        // the sender uid and the message id come from it.
        MessageId ids = parseMessageId(cotEvent.getUid());
        if (ids == null) return null;

        XmlElement chat = root.getChild("__chat", true);
        if (chat == null) return null;

        String callsign = chat.getAttribute("senderCallsign", true);
        if (callsign == null) return null;

        // Only the uid and callsign travel in the event, so the sender's name, org and email are
        // empty and its flag is false.
        Config sender = new Config(ids.uid, callsign, "", "", "", false);

        TreeNode root_node = null;
        List<Config> contacts;

        XmlElement hierarchy = chat.getChild("hierarchy", true);
        // With a hierarchy this is a group chat whose contacts come from the innermost group, and
        // at least two are needed. Without one it is a direct chat between the sender and the
        // contact described by the __chat id and chatroom attributes, which buildChat fills from
        // the other party.
        if (hierarchy != null) {
            XmlElement node = hierarchy.getChild("group", true);
            if (node == null) return null;
            Pair<TreeNode, List<Config>> result = parseGroupHierarchy(node);
            root_node = result.getFirst();
            contacts = result.getSecond();
            if (root_node == null || contacts == null || contacts.size() < 2) return null;
        } else {
            Config contact = parseContact(chat);
            if (contact == null) return null;
            contacts = Arrays.asList(sender, contact);
        }

        XmlElement remarksElement = root.getChild("remarks", true);
        if (remarksElement == null) return null;

        String groupOwnerStr = chat.getAttribute("groupOwner", true);
        // The comparison is case-insensitive and a missing attribute means not owner; only an
        // owner has the sender's uid passed to the Folder, otherwise null is passed.
        boolean isGroupOwner = groupOwnerStr != null && groupOwnerStr.toLowerCase().equals("true");

        Folder folder = new Folder(contacts, isGroupOwner ? sender.getUid() : null, root_node);

        String text = remarksElement.getText();
        if (text == null) text = "";

        Device device = CotConverter.parsePrecisionLocation(root);
        if (device == null) {
            device = Device.createUnknown();
        }

        // The received time comes from the event time and the sent time from stale, matching how
        // CotConverter.newEvent writes them.
        Request request = new Request.RequestBuilder(cotEvent.getPoint(), sender, folder)
                .setText(text)
                .setReceivedAt(cotEvent.getTime())
                .setSentAt(cotEvent.getStale())
                .setDevice(device)
                .setId(ids.messageId)
                .build();

        // isValidChat still rejects a decoded chat whose sender is not among its contacts.
        return isValidChat(request) ? request : null;
    }

    @Nullable
    public static CotEvent toCot(Request request) {
        // The topmost group, not the folder's direct parent, supplies the chatroom name used in
        // the event uid.
        TreeNode parent = findRootGroup(request);

        // verify gather some basics and verify request
        if (request.getFolder().getItems().size() < 2) return null;

        // Fails when the sender is not in the folder; a chat with more than two contacts must also
        // belong to a group.
        List<Config> contacts = reorderWithSender(request.getFolder().getItems(), request.getPayload());
        if (contacts == null) return null;
        if (contacts.size() > 2 && parent == null) return null;

        String chatroom = parent != null ? parent.getLabel() : contacts.get(1).getCallsign();

        // The uid has the form GeoChat.<sender uid>.<chatroom>.<request id>, for example
        // GeoChat.u1.Alpha.42, which parseMessageId splits back apart.
        CotEvent event = CotConverter.newEvent(request, "GeoChat." + request.getPayload().getUid() + "." + chatroom + "." + request.getId(), "b-t-f");

        XmlElement detail = new XmlElement("detail");

        detail.getChildren().add(buildChat(request, contacts));
        detail.getChildren().add(buildLink(request.getPayload()));
        detail.getChildren().add(buildRemarks(request, contacts));
        detail.getChildren().add(buildServerDestination(request.getPayload()));
        detail.getChildren().add(CotConverter.buildPrecisionLocation(request.getDevice()));
        detail.getChildren().add(buildMarti(contacts));

        event.setDetail(detail);
        return event;
    }

    /**
     * Reverses buildHierarchy: each nested group becomes a TreeNode whose parent is the next group
     * inside it, and contacts are read from the innermost group. The returned root is the
     * outermost group. A group lacking a name or uid, or an innermost group with no children,
     * gives a null first element; contacts missing a name or uid are skipped.
     */
    private static Pair<TreeNode, List<Config>> parseGroupHierarchy(XmlElement group) {
        List<Config> contacts = new ArrayList<>();
        List<TreeNode> nodes = new ArrayList<>();
        XmlElement currentRoot = group;
        XmlElement current = group;

        // fill a list of nodes, one per nested group
        while (current != null) {
            currentRoot = current;
            String name = current.getAttribute("name", true);
            String uid = current.getAttribute("uid", true);
            if (name == null || uid == null) return new Pair<>(null, contacts);
            TreeNode node = new TreeNode(uid, name);
            nodes.add(node);
            current = current.getChild("group", true);
        }

        // verify group tree
        if (nodes.size() < 1) return new Pair<>(null, contacts);
        if (currentRoot.getChildren().isEmpty()) return new Pair<>(null, contacts);

        // extract contacts
        List<XmlElement> items = currentRoot.getChildrenNamed("contact", true);
        for (XmlElement item : items) {
            String name = item.getAttribute("name", true);
            String uid = item.getAttribute("uid", true);
            if (name != null && uid != null) {
                contacts.add(new Config(uid, name, "", "", "", false));
            }
        }

        // stitch together tree, each node's parent is the next nested group
        TreeNode rootNode = nodes.get(0);
        // Nodes are taken from the front, so each node's parent is the next deeper group; for
        // Squad then Platoon, Squad's parent becomes Platoon.
        nodes.remove(0);
        TreeNode currentNode = rootNode;

        while (nodes.isEmpty() == false) {
            TreeNode parent = nodes.get(0);
            currentNode.setParent(parent);
            nodes.remove(0);
            currentNode = parent;
        }

        return new Pair<>(rootNode, contacts);
    }

    /**
     * Returns the topmost ancestor of the folder's parent, or null when the folder has no parent;
     * for Squad under Platoon it returns Platoon.
     */
    @Nullable
    private static TreeNode findRootGroup(Request request) {
        TreeNode parent = request.getFolder().getParent();

        while (parent != null) {
            if (parent.getParent() == null) {
                return parent;
            }
            parent = parent.getParent();
        }

        return null;
    }

    @Nullable
    private static MessageId parseMessageId(String uid) {
        // Splits on dots. The first part must be geochat in any case, the second is the sender
        // uid, the last is the message id, and everything between is rejoined with dots as the
        // room. So GeoChat.u1.Team.A.42 gives u1, Team.A and 42.
        List<String> parts = new ArrayList<>(Arrays.asList(uid.split("\\.")));
        if (parts.size() < 4) return null;
        if (parts.get(0).toLowerCase().equals("geochat") == false) return null;

        // 0 == class
        parts.remove(0);

        // 1 == user id
        String userId = parts.get(0);
        parts.remove(0);

        // last == id
        String id = parts.get(parts.size() - 1);
        parts.remove(parts.size() - 1);

        // 2 = channel
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) builder.append(".");
            builder.append(part);
        }

        String channel = builder.toString();

        // bundle
        return new MessageId(userId, channel, id);
    }

    /**
     * Builds the direct chat's other party from the __chat id and chatroom attributes, which
     * buildChat fills with that contact's uid and callsign.
     */
    @Nullable
    private static Config parseContact(XmlElement chat) {
        String uid = chat.getAttribute("id", true);
        String callsign = chat.getAttribute("chatroom", true);

        if (uid == null || callsign == null) return null;

        return new Config(uid, callsign, "", "", "", false);
    }

    /**
     * Finds the sender by identity or by uid and returns a copy with the sender object at index 0,
     * swapped with whatever was first: [A, B, S] becomes [S, B, A]. Returns null when the sender
     * is absent, and leaves the input list unchanged.
     */
    @Nullable
    private static List<Config> reorderWithSender(List<Config> contacts, Config sender) {
        int position = -1;
        for (int i = 0; i < contacts.size(); i++) {
            Config current = contacts.get(i);
            if (current == sender) {
                position = i;
                break;
            }

            if (current.getUid().equals(sender.getUid())) {
                position = i;
                break;
            }
        }

        if (position < 0) return null;

        List<Config> temp = new ArrayList<>(contacts);
        if (position > 0) {
            Config head = temp.get(0);
            temp.set(0, sender);
            temp.set(position, head);
        }

        return temp;
    }

    /**
     * A chat needs at least two contacts, more than two only inside a group, and the sender's uid
     * among them.
     */
    private static boolean isValidChat(Request request) {
        if (request.getFolder().getItems().size() < 2) return false;
        if (request.getFolder().getItems().size() > 2 && request.getFolder().getParent() == null)
            return false;

        for (Config contact : request.getFolder().getItems()) {
            if (contact.getUid().equals(request.getPayload().getUid())) {
                return true;
            }
        }

        return false;
    }

    private static class MessageId {
        private final String uid;
        private final String room;
        private final String messageId;

        public MessageId(String uid, String room, String messageId) {
            this.uid = uid;
            this.room = room;
            this.messageId = messageId;
        }
    }
}
