/*
 * Carries one feed entry of the kind held in a put-feed response's data list: its names, times,
 * roles, flags and several untyped lists. Equality, hashing and printing all work by value over
 * all 23 fields in declaration order. Two entries therefore match only when every field matches,
 * with nulls counting as equal to nulls. The token is the only field with a setter here.
 */
package com.ralvaza.caltenix.data.datasync.putfeed;

import com.ralvaza.caltenix.data.datasync.Role;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PutFeedData {
    private String baseLayer;
    private String bbox;
    private String chatRoom;
    private String classification;
    /**
     * The list element type is Object, so list equality depends on the equals of whatever objects
     * the lists hold.
     */
    private List<Object> contents;
    private String createTime;
    private String creatorUid;
    /**
     * Roles compare by value, so two entries whose roles hold equal type and permissions count as
     * equal on this field.
     */
    private Role defaultRole;
    private String description;
    private int expiration;
    private List<Object> externalData;
    private List<Object> feeds;
    private String guid;
    private boolean inviteOnly;
    private List<Object> keywords;
    private List<Object> mapLayers;
    private String name;
    private Role ownerRole;
    private boolean passwordProtected;
    private String path;
    /**
     * The token takes part in equals and hashCode, so changing it changes the hash of an entry
     * already placed in a hash-based set or map.
     */
    private String token;
    private String tool;
    private List<Object> uids;

    public final void setToken(String nextToken) {
        // A null argument makes the Kotlin check throw, so this setter cannot clear the token to
        // null.
        Intrinsics.checkNotNullParameter(nextToken, "<set-?>");
        this.token = nextToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PutFeedData)) {
            return false;
        }

        PutFeedData otherData = (PutFeedData) other;
        if (!Intrinsics.areEqual(baseLayer, otherData.baseLayer)) {
            return false;
        }
        if (!Intrinsics.areEqual(bbox, otherData.bbox)) {
            return false;
        }
        if (!Intrinsics.areEqual(chatRoom, otherData.chatRoom)) {
            return false;
        }
        if (!Intrinsics.areEqual(classification, otherData.classification)) {
            return false;
        }
        if (!Intrinsics.areEqual(contents, otherData.contents)) {
            return false;
        }
        if (!Intrinsics.areEqual(createTime, otherData.createTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(creatorUid, otherData.creatorUid)) {
            return false;
        }
        if (!Intrinsics.areEqual(defaultRole, otherData.defaultRole)) {
            return false;
        }
        if (!Intrinsics.areEqual(description, otherData.description)) {
            return false;
        }
        // The int and boolean fields compare with != because they cannot be null.
        if (expiration != otherData.expiration) {
            return false;
        }
        if (!Intrinsics.areEqual(externalData, otherData.externalData)) {
            return false;
        }
        if (!Intrinsics.areEqual(feeds, otherData.feeds)) {
            return false;
        }
        if (!Intrinsics.areEqual(guid, otherData.guid)) {
            return false;
        }
        if (inviteOnly != otherData.inviteOnly) {
            return false;
        }
        if (!Intrinsics.areEqual(keywords, otherData.keywords)) {
            return false;
        }
        if (!Intrinsics.areEqual(mapLayers, otherData.mapLayers)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, otherData.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(ownerRole, otherData.ownerRole)) {
            return false;
        }
        if (passwordProtected != otherData.passwordProtected) {
            return false;
        }
        if (!Intrinsics.areEqual(path, otherData.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(token, otherData.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(tool, otherData.tool)) {
            return false;
        }
        if (!Intrinsics.areEqual(uids, otherData.uids)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier order as the fields in equals; a null object field hashes as 0.
        int result = Objects.hashCode(baseLayer);
        result = result * 31 + Objects.hashCode(bbox);
        result = result * 31 + Objects.hashCode(chatRoom);
        result = result * 31 + Objects.hashCode(classification);
        result = result * 31 + Objects.hashCode(contents);
        result = result * 31 + Objects.hashCode(createTime);
        result = result * 31 + Objects.hashCode(creatorUid);
        result = result * 31 + Objects.hashCode(defaultRole);
        result = result * 31 + Objects.hashCode(description);
        // The int field adds its value directly and each boolean adds 1 or 0. So two entries that
        // differ only in expiration, say 5 against 6, get hashes that differ by exactly the
        // multiplier power left for the fields after it.
        result = result * 31 + expiration;
        result = result * 31 + Objects.hashCode(externalData);
        result = result * 31 + Objects.hashCode(feeds);
        result = result * 31 + Objects.hashCode(guid);
        result = result * 31 + (inviteOnly ? 1 : 0);
        result = result * 31 + Objects.hashCode(keywords);
        result = result * 31 + Objects.hashCode(mapLayers);
        result = result * 31 + Objects.hashCode(name);
        result = result * 31 + Objects.hashCode(ownerRole);
        result = result * 31 + (passwordProtected ? 1 : 0);
        result = result * 31 + Objects.hashCode(path);
        result = result * 31 + Objects.hashCode(token);
        result = result * 31 + Objects.hashCode(tool);
        result = result * 31 + Objects.hashCode(uids);
        return result;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, and null object fields show as "null".
        return "PutFeedData(baseLayer=" + baseLayer + ", bbox=" + bbox + ", chatRoom=" + chatRoom + ", classification=" + classification + ", contents=" + contents + ", createTime=" + createTime + ", creatorUid=" + creatorUid + ", defaultRole=" + defaultRole + ", description=" + description + ", expiration=" + expiration + ", externalData=" + externalData + ", feeds=" + feeds + ", guid=" + guid + ", inviteOnly=" + inviteOnly + ", keywords=" + keywords + ", mapLayers=" + mapLayers + ", name=" + name + ", ownerRole=" + ownerRole + ", passwordProtected=" + passwordProtected + ", path=" + path + ", token=" + token + ", tool=" + tool + ", uids=" + uids + ")";
    }
}
