/*
 * Stateless, no-argument factory. Its shared INSTANCE backs the kits tab in getTabs and returns
 * FenveRioListFragment.Companion.create() on each invoke.
 */
package app.maincontent;

import androidx.fragment.app.Fragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.fenverio.FenveRioListFragment;

final class FenveRioFragmentFactory extends Lambda<Fragment> implements Function0<Fragment> {
    public static final FenveRioFragmentFactory INSTANCE = new FenveRioFragmentFactory();

    @Override
    public final Fragment invoke() {
        return FenveRioListFragment.Companion.create();
    }

    FenveRioFragmentFactory() {
        super(0);
    }
}
