/*
 * Holds one fixed resource id constant.
 */
package app.res;

public final class MiscIds {
    public static final int miscId = 2131755008;
}
