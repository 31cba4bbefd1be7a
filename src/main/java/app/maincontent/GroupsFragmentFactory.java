package app.maincontent;

import androidx.fragment.app.Fragment;

import app.groups.GroupsFragment;

final class GroupsFragmentFactory extends s5.l_2<Fragment> implements r5.a_2<Fragment> {
    public static final GroupsFragmentFactory INSTANCE = new GroupsFragmentFactory();

    @Override
    public final Fragment a() {
        // Stateless singleton factory; each call returns a new fragment.
        return GroupsFragment.Companion.create();
    }

    GroupsFragmentFactory() {
        super(0);
    }
}
