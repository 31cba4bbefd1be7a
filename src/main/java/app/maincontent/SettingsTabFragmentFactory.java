/*
 * Stateless, no-argument factory. Its shared INSTANCE backs the settings tab in getFlyawayTabs and
 * returns SettingsFragment.Factory.create() on each invoke.
 */
package app.maincontent;

import androidx.fragment.app.Fragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.settings.SettingsFragment;

final class SettingsTabFragmentFactory extends Lambda<Fragment> implements Function0<Fragment> {
    public static final SettingsTabFragmentFactory INSTANCE = new SettingsTabFragmentFactory();

    @Override
    public final Fragment invoke() {
        return SettingsFragment.Factory.create();
    }

    SettingsTabFragmentFactory() {
        super(0);
    }
}
