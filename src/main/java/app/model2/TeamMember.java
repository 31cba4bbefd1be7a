package app.model2;

/**
 * A CoT __group: the team, named by its colour, and the member's role in it.
 */
public final class TeamMember {

    private final String name;
    private final String role;

    public TeamMember(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    /**
     * The team's name is its colour.
     */
    public String getColor() {
        // Reads the same field as getName. No separate colour is stored, so a team's name and
        // colour cannot differ.
        return name;
    }

    public String getRole() {
        return role;
    }

}
