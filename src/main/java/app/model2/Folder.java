/*
 * Group of Config items with an optional name and an optional parent tree node.
 */
package app.model2;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Encapsulates a list of items
 */
public final class Folder {

    private final List<Config> items;
    @Nullable
    private final String name;
    @Nullable private final TreeNode parent;

    public Folder(List<Config> items, @Nullable String name, @Nullable TreeNode parent) {
        // Keeps the caller's list itself, so getItems returns that same list and changes to it are
        // shared.
        this.items = items;
        this.name = name;
        this.parent = parent;
    }

    @Nullable
    public TreeNode getParent() {
        return parent;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public final List<Config> getItems() {
        return items;
    }
}
