/*
 * Stateless, no-argument factory. Its shared INSTANCE backs the flyaway kit tab in getFlyawayTabs
 * and returns FenveRioFragment.Companion.create() on each invoke.
 */
package app.maincontent;

import androidx.fragment.app.Fragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.fenverio.FenveRioFragment;

final class FlyawayFragmentFactory extends Lambda<Fragment> implements Function0<Fragment> {
    public static final FlyawayFragmentFactory INSTANCE = new FlyawayFragmentFactory();

    @Override
    public final Fragment invoke() {
        return FenveRioFragment.Companion.create();
    }

    FlyawayFragmentFactory() {
        super(0);
    }
}
