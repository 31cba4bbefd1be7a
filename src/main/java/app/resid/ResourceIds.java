/*
 * Holds four fixed integer style resource identifiers that other code refers to by name.
 */
package app.resid;

public final class ResourceIds {
    public static final int primaryStyleRes = 2131886084;
    public static final int titleStyleRes = 2131886627;
    public static final int bodyStyleRes = 2131886639;
    public static final int captionStyleRes = 2131886640;
}
