package app.maincontent;

import androidx.fragment.app.Fragment;

import app.settings.SettingsFragment;

final class SettingsTabFragmentFactory extends s5.l_2<Fragment> implements r5.a_2<Fragment> {
    public static final SettingsTabFragmentFactory INSTANCE = new SettingsTabFragmentFactory();

    @Override
    public final Fragment a() {
        // Stateless singleton factory; each call returns a new fragment.
        return SettingsFragment.Factory.create();
    }

    SettingsTabFragmentFactory() {
        super(0);
    }
}
