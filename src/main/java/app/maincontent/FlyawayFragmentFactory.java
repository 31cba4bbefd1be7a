package app.maincontent;

import androidx.fragment.app.Fragment;

import app.fenverio.FenveRioFragment;

final class FlyawayFragmentFactory extends s5.l_2<Fragment> implements r5.a_2<Fragment> {
    public static final FlyawayFragmentFactory INSTANCE = new FlyawayFragmentFactory();

    @Override
    public final Fragment a() {
        // Stateless singleton factory; each call returns a new fragment.
        return FenveRioFragment.Companion.create();
    }

    FlyawayFragmentFactory() {
        super(0);
    }
}
