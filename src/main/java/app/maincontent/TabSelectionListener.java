package app.maincontent;

import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands each newly selected tab to the given function; unselecting and reselecting are ignored.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    /**
     * Called once for each newly selected tab. The Unit it returns is ignored.
     */
    private final Function1<? super TabLayout.Tab, Unit> onTabSelected;

    public TabSelectionListener(Function1<? super TabLayout.Tab, Unit> onTabSelected) {
        this.onTabSelected = onTabSelected;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.onTabSelected.invoke(tab);
    }

    /**
     * Left empty so that only a change of tab reaches the function. Tapping the already selected
     * tab again does nothing.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
