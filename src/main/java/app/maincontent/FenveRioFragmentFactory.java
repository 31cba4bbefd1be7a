package app.maincontent;

import androidx.fragment.app.Fragment;

import app.fenverio.FenveRioFragment2;

final class FenveRioFragmentFactory extends s5.l_2<Fragment> implements r5.a_2<Fragment> {
    public static final FenveRioFragmentFactory INSTANCE = new FenveRioFragmentFactory();

    @Override
    public final Fragment a() {
        // Stateless singleton factory; each call returns a new fragment.
        return FenveRioFragment2.Companion.create();
    }

    FenveRioFragmentFactory() {
        super(0);
    }
}
