/*
 * Wraps a list of feed entries together with the response's node id, type and version. Only the
 * list has a getter here. The whole object compares, hashes and prints by value over its four
 * fields.
 */
package com.ralvaza.caltenix.data.datasync.putfeed;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PutFeedResponse {
    private List<PutFeedData> data;
    private String nodeId;
    private String type;
    private String version;

    /**
     * Returns the field as stored, without copying it.
     */
    public final List<PutFeedData> getData() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PutFeedResponse)) {
            return false;
        }

        PutFeedResponse otherResponse = (PutFeedResponse) other;
        // The lists compare element by element through PutFeedData's value equals, so two
        // responses holding equal entries in the same order are equal.
        if (!Intrinsics.areEqual(data, otherResponse.data)) {
            return false;
        }
        if (!Intrinsics.areEqual(nodeId, otherResponse.nodeId)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, otherResponse.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(version, otherResponse.version)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, as equals treats nulls as comparable.
        int result = Objects.hashCode(data);
        // The result is built as ((hash(data) * 31 + hash(nodeId)) * 31 + hash(type)) * 31 +
        // hash(version).
        result = result * 31 + Objects.hashCode(nodeId);
        result = result * 31 + Objects.hashCode(type);
        result = result * 31 + Objects.hashCode(version);
        return result;
    }

    @Override
    public String toString() {
        return "PutFeedResponse(data=" + data + ", nodeId=" + nodeId + ", type=" + type + ", version=" + version + ")";
    }
}
