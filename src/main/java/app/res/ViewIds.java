/*
 * Holds three fixed view id constants.
 */
package app.res;

public final class ViewIds {
    public static final int viewId1 = 2131361794;
    public static final int viewId2 = 2131361823;
    public static final int viewId3 = 2131361835;
}
