/*
 * Operating system name and optional version.
 */
package app.model2;

import javax.annotation.Nullable;

public final class OsInfo {

    private final String name, version;

    public OsInfo(@Nullable String name, @Nullable String version) {
        // A null name falls back to a fixed default, so getName never returns null; version may
        // stay null.
        this.name = name != null ? name : "Android Device";
        this.version = version;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

}
