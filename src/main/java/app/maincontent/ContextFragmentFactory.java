package app.maincontent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.teamcontent.TeamContentFragment;

import discovery.ServiceProvider;

final class ContextFragmentFactory extends s5.l_2<Fragment> implements r5.a_2<Fragment> {
    final Context context;

    @Override
    public final Fragment a() {
        // A location client is fetched each time a fragment is built, not captured once.
        return TeamContentFragment.Companion.create(ServiceProvider.INSTANCE.getLocationClient(this.context));
    }

    ContextFragmentFactory(Context context) {
        super(0);
        this.context = context;
    }
}
