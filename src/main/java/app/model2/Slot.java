/*
 * Immutable time slot with an id, title, label and kind between start and end timestamps, compared
 * by id only.
 */
package app.model2;

public final class Slot {

    private final String id;
    private final String label;
    private final String title;
    private final String kind;
    private final Timestamp start;
    private final Timestamp end;

    /**
     * Parameter order is id, title, label, unlike the field order, so callers must pass the title
     * before the label.
     */
    public Slot(String id, String title, String label, String kind, Timestamp start, Timestamp end) {
        this.id = id;
        this.label = label;
        this.title = title;
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    /**
     * The group's display name.
     */
    public String getName() {
        return label;
    }

    public Timestamp getEnd() {
        return end;
    }

    /**
     * Identity is the id alone, for equals and hashCode alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Slot) {
            if (this == o) return true;
            return id.equals(((Slot) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the title, so lists or logs that print a slot display its title, not its id.
        return title;
    }
}
