/*
 * Pairs one constant with a regex matching one or more ASCII letters, digits or hyphens.
 */
package app.session;

public enum DomainPattern {
    SUBDOMAIN("[a-zA-Z0-9-]+");

    private final String pattern;

    public final String getPattern() {
        return this.pattern;
    }

    DomainPattern(String pattern) {
        this.pattern = pattern;
    }
}
