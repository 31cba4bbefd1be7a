/*
 * Holds a role type and its permission list. It compares, hashes and prints by value over both
 * fields, and either field may be null.
 */
package com.ralvaza.caltenix.data.datasync;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class Role {
    private String type;
    private List<Object> permissions;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Role)) {
            return false;
        }

        Role otherRole = (Role) other;
        // Permissions compare through the list's own equals, so the elements must match in the
        // same order.
        if (!Intrinsics.areEqual(permissions, otherRole.permissions)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, otherRole.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, as equals accepts nulls.
        int result = Objects.hashCode(permissions);
        // The result is 31 times the permissions hash plus the type hash, matching the fields that
        // equals checks.
        result = result * 31 + Objects.hashCode(type);
        return result;
    }

    @Override
    public String toString() {
        return "Role(permissions=" + permissions + ", type=" + type + ")";
    }
}
