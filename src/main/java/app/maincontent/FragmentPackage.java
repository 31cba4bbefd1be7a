package app.maincontent;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

/**
 * One tab of the main screen: its title, its icon and the factory that builds its page.
 */
public final class FragmentPackage {
    private final int titleRes;
    private final int iconRes;
    private final Function0<Fragment> factory;

    /**
     * titleRes and iconRes are Android resource ids.
     */
    public FragmentPackage(int titleRes, int iconRes, Function0<Fragment> factory) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.factory = factory;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    /**
     * Pages are built through this factory, so the tab itself holds no fragment instance.
     */
    public final Function0<Fragment> getFactory() {
        return this.factory;
    }
}
