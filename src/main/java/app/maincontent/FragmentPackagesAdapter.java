/*
 * Pager adapter that turns an ordered list of FragmentPackage entries into pages. Each page takes
 * its title from the entry's title resource and its fragment from the entry's factory. When
 * retainFragments is true, fragments are kept in a map keyed by position and reused on later
 * getItem calls instead of being rebuilt. setPrimaryItem records the page being shown so callers
 * can reach it through getCurrentFragment.
 */
package app.maincontent;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import timber.log.Timber;

public final class FragmentPackagesAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final List<FragmentPackage> fragmentPackages;
    private final boolean retainFragments;
    /**
     * Null when retention is off. Otherwise it maps each page position to the fragment first built
     * for it, so a position must keep referring to the same package.
     */
    private Map<Integer, Fragment> retainedFragments;
    private Fragment currentFragment;

    @Override
    public int getCount() {
        return this.fragmentPackages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = this.context.getString(this.fragmentPackages.get(position).getTitleRes());

        return title;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        Fragment fragment;
        // An object that is not a Fragment leaves the current fragment null.
        if(object instanceof Fragment){
            fragment = (Fragment)object;
        }else{
            fragment = null;
        }
        this.currentFragment = fragment;

        super.setPrimaryItem(container, position, object);
    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // With retention off, the map is null and every call runs the package's factory again.
        fragment = (this.retainedFragments != null ? this.retainedFragments.get(position) : null);//get old fragments

        if(fragment != null){
            Timber.v("Using retained fragment");
        }else{
            Timber.v("Creating new fragment");
            fragment = (Fragment)this.fragmentPackages.get(position).getFactory().invoke();
            if(this.retainedFragments != null){
                // Example: the first getItem(2) builds and stores a fragment, and a later
                // getItem(2) returns that same fragment.
                this.retainedFragments.put(position, fragment);//place this fragment in slot to retain
            }
        }

        return fragment;
    }

    public final Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    public FragmentPackagesAdapter(Context context, FragmentManager fragmentManager, List<FragmentPackage> fragmentPackages, boolean retainFragments) {
        super(fragmentManager);

        this.context = context;
        this.fragmentPackages = fragmentPackages;
        this.retainFragments = retainFragments;
        this.retainedFragments = this.retainFragments ? new LinkedHashMap<>() : null;
    }
}
