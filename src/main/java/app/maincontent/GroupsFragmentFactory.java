/*
 * Stateless, no-argument factory. Its shared INSTANCE backs the groups tab in getTabs and returns
 * GroupsFragment.Companion.create() on each invoke.
 */
package app.maincontent;

import androidx.fragment.app.Fragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.groups.GroupsFragment;

final class GroupsFragmentFactory extends Lambda<Fragment> implements Function0<Fragment> {
    public static final GroupsFragmentFactory INSTANCE = new GroupsFragmentFactory();

    @Override
    public final Fragment invoke() {
        return GroupsFragment.Companion.create();
    }

    GroupsFragmentFactory() {
        super(0);
    }
}
