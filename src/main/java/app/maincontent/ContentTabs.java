/*
 * Singleton that builds the tab lists and the view model for this feature area. getTabs and
 * getFlyawayTabs return ordered lists of FragmentPackage entries, each pairing a title string
 * resource, an icon and a factory that makes that tab's fragment only when it is asked for.
 * getTabs leaves out the kits tab when the stored kits_enabled flag is false. getContentFeature
 * and getFenveRioFeature each create a MainContentFragment for one session state.
 * createContentViewModel, also reached through createViewModel, gathers services, preferences and
 * streams from ServiceProvider and the other providers and passes them all into a new
 * MainContentViewModel.
 */
package app.maincontent;

import android.content.Context;

import app.location.LocationInfo;
import app.location.LocationReporter;
import app.location.LocationStatusProvider;
import app.model.Optional;
import app.model.SessionState;
import app.oscar.ContextStringProvider;
import app.oscar.PeriodicTaskScheduler;
import app.oscar.CalteNixProxyService;
import app.data.AuthService;
import app.caltenix.CalteNixLink;
import app.util.SharedPreferencesStore;

import com.ralvaza.caltenix.R;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import java.util.List;
import io.reactivex.Observable;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class ContentTabs {
    /**
     * The only instance, created in the static initializer and shared by every caller.
     */
    public static final ContentTabs INSTANCE;

    /**
     * All four packages are built first; the stored flag only decides which of them go into the
     * result, and groups, content and settings keep that order in both cases.
     */
    public final List<FragmentPackage> getTabs(Context context) {

        FragmentPackage groupsTab = new FragmentPackage(R.string.content_title_groups, R.drawable.ic_group, GroupsFragmentFactory.INSTANCE);
        FragmentPackage contentTab = new FragmentPackage(R.string.content_title_content, R.drawable.ic_bundles, new ContextFragmentFactory(context));
        FragmentPackage fenveRioTab = new FragmentPackage(R.string.content_title_flyaway_kits, R.drawable.ic_flyaway_kit, FenveRioFragmentFactory.INSTANCE);
        FragmentPackage settingsTab = new FragmentPackage(R.string.content_title_settings, R.drawable.ic_settings, SettingsFragmentFactory.INSTANCE);
        List tabs;
        // Reads kits_enabled from the private shared_preferences file; when no value was ever
        // written it defaults to true, so the kits tab is shown.
        boolean kitsEnabled = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).getBoolean("kits_enabled", true);
        if (kitsEnabled) {
            // Kits enabled: four tabs, with the kits tab third, just before settings.
            tabs = CollectionsKt.listOf(new FragmentPackage[]{groupsTab, contentTab, fenveRioTab, settingsTab});
        } else {
            if (kitsEnabled) {
                throw new NoWhenBranchMatchedException();
            }

            // Kits disabled: the same list without the kits tab, so settings moves from index 3 to
            // index 2.
            tabs = CollectionsKt.listOf(new FragmentPackage[]{groupsTab, contentTab, settingsTab});
        }

        return tabs;
    }

    public final MainContentFragment getFenveRioFeature(Context context){
        return MainContentFragment.Companion.create(SessionState.FLYAWAY_KIT);
    }

    /**
     * A two-entry list: the flyaway kit tab, then settings. Its settings entry uses
     * SettingsTabFragmentFactory instead of the factory used in getTabs.
     */
    public final List<FragmentPackage> getFlyawayTabs(Context context){


        return CollectionsKt.listOf(new FragmentPackage[]{new FragmentPackage(R.string.content_title_flyaway_kit, R.drawable.ic_flyaway_kit, FlyawayFragmentFactory.INSTANCE), new FragmentPackage(R.string.content_title_settings, R.drawable.ic_settings, SettingsTabFragmentFactory.INSTANCE)});
    }

    public final MainContentFragment getContentFeature(Context context){
        return MainContentFragment.Companion.create(SessionState.CONTENT);
    }

    /**
     * Each call builds a fresh view model. The discovery client created here is passed both as the
     * reporter and as the source of the status message stream, and the proxy service supplies both
     * the server state stream and the server message stream.
     */
    public final MainContentViewModel createContentViewModel(Context context) {
        ServiceProvider provider = ServiceProvider.INSTANCE;
        CalteNixProxyService proxyService = provider.createServiceConfig(context);
        LocationReporter reporter = provider.createDiscoveryClient(context);
        ContextStringProvider stringProvider = new ContextStringProvider(context);
        PeriodicTaskScheduler taskScheduler = new PeriodicTaskScheduler(context);
        SharedPreferencesStore preferenceStore = new SharedPreferencesStore(provider.getPreferences(context));
        String phoneNumber = provider.getPhoneNumber(context);
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.INSTANCE.getServiceStream(context);
        Observable<Optional<LocationInfo>> locationServiceStream = provider.getLocationServiceStream(context);
        // The arguments must follow the MainContentViewModel constructor order. The last one is a
        // PackageFileFactory that maps a file name to a file under the app's external storage.
        return new MainContentViewModel(stringProvider, taskScheduler, preferenceStore, phoneNumber, serviceStream, locationServiceStream, proxyService.getServerStateStream(), proxyService.getServerMessageStream(), reporter, reporter.getStatusMessageStream(), CalteNixLink.observeForegroundServiceRunning(), LocationStatusProvider.getStatusStream(), new PackageFileFactory(context));

    }

    /**
     * Returns the same kind of result as createContentViewModel for the same context.
     */
    public final MainContentViewModel createViewModel(Context context) {
        return createContentViewModel(context);
    }

    /**
     * Private, so the INSTANCE created in the static block stays the only instance.
     */
    private ContentTabs() {
    }

    static {
        INSTANCE = new ContentTabs();
    }
}
