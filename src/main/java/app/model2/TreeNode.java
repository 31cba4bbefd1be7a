/*
 * Tree node with a fixed id and label and a parent link that can be reassigned later.
 */
package app.model2;

import javax.annotation.Nullable;

/**
 * Represents an item in a generic tree
 */
public final class TreeNode {

    private final String id;
    private final String label;
    @Nullable
    private TreeNode parent;

    public TreeNode(String id, String label) {
        // The two-argument form makes a root with no parent.
        this(id, label, null);
    }

    public TreeNode(String id, String label, @Nullable TreeNode parent) {
        this.id = id;
        this.label = label;
        this.parent = parent;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public TreeNode getParent() {
        return parent;
    }

    public String getId() {
        return id;
    }

    /**
     * Passing null detaches the node, making it a root.
     */
    public void setParent(@Nullable TreeNode parent) {
        this.parent = parent;
    }

}
