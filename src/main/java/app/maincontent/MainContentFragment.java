/*
 * Builds and drives a tabbed screen whose pages come from a cached package list, with a status
 * line and toggle buttons for two background services plus a quick-picture button. onCreateView
 * wires the views, registers the fragment with its host activity, restores the saved tab and view
 * state, then binds view-model streams into one CompositeDisposable. State streams push service
 * messages, toggle icons, quick-pic visibility and the latest location onto the views. Clicks are
 * paired with the latest state to start or stop services or to launch the camera. The camera
 * result comes back through the activity to an image handler that sends the picture, after a
 * confirmation dialog if the preference asks for one.
 */
package app.maincontent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import store.PreferenceStore;
import com.google.android.material.tabs.TabLayout;
import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;
import discovery.ServiceProvider;
import app.location.LocationInfo;
import app.model.BoolPredicate;
import app.model.Optional;
import app.model.SessionState;
import app.session.LocationPermissionHelper;
import app.session.BatteryOptimizationHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import androidx.appcompat.content.res.AppCompatResources;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.rxkotlin.ObservablesKt;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;
import timber.log.Timber;

/**
 * Hosts the tabbed main screen: a pager of tab pages, a status line, and buttons for CalteNix,
 * TeamBeacon and quick pictures. As a BoolPredicate it forwards test() to whichever page is
 * showing.
 */
public final class MainContentFragment extends Fragment implements BoolPredicate {
    public static final Companion Companion = new Companion();
    /**
     * Keys into the process-wide PreferenceStore, so the tab package list and the view model
     * outlive this fragment instance and are reused by the next one.
     */
    private static final String PREF_FRAGMENT_PACKAGES = "MainContentFragment_Fragment_Packages";
    private static final String PREF_VIEW_MODEL = "MainContentFragment";
    /**
     * Shared-preferences flag read after a quick picture is taken; a missing value counts as true,
     * so the confirmation dialog is shown until the user turns it off.
     */
    private static final String PREF_QUICK_CAM_ASK_BEFORE_SEND = "b_quick_cam_ask_before_send";
    /**
     * Request code used both when launching the camera and when matching the result; results with
     * any other code are left to the activity's other handlers.
     */
    private static final int REQUEST_CODE_QUICK_CAM = 7271;
    private TextView txtStatus;
    private ViewPager viewPagerContent;
    private ImageButton btnToggleCalteNixService;
    private ImageButton btnToggleTeamBeaconService;
    private View btnTakeQuickPic;
    private TabLayout tabLayout;
    private MainActivity mainActivity;
    private MainContentViewModel viewModel;
    /**
     * Absolute path of the file the camera writes into, set just before the camera starts and read
     * when its result arrives.
     */
    private String pendingImagePath;
    /**
     * Cleared in onDestroyView so that no views are kept after the view hierarchy is gone.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Replaced by a fresh instance on each bindViewModel call and disposed in onDestroy;
     * everything subscribed to here ends together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts empty and is filled in onCreateView; loadTabIcons indexes into it by tab position.
     */
    private List<FragmentPackage> fragmentPackages = CollectionsKt.emptyList();
    /**
     * Chooses which tab set is loaded; set by Companion.newInstance or restored from saved state,
     * CONTENT otherwise.
     */
    private SessionState viewState = SessionState.CONTENT;
    /**
     * Atomic because the location stream writes it on a computation thread while the camera result
     * handler reads it on the main thread.
     */
    private final AtomicReference<Location> lastLocation = new AtomicReference<>(null);

    public MainContentFragment() {
    }

    private static final void logTeamBeaconToggleError(Throwable error) {
        Timber.e(error, "Error with TB Toggle Stream");
    }

    /**
     * Runs on the main thread with the click paired to the latest selected group; a group that is
     * empty or only whitespace shows a toast instead of opening the camera.
     */
    private static final void onQuickPicClicked(MainContentFragment fragment, Pair pair) {
        String selectedGroup = (String) pair.component2();
        if (StringsKt.isBlank(selectedGroup)) {
            fragment.showToast(R.string.tb_service_no_group_selected);
        } else {
            fragment.launchImageCapture(REQUEST_CODE_QUICK_CAM);
        }
    }

    private static final void logQuickPicError(Throwable error) {
        Timber.e(error, "Error with quick pic stream");
    }

    /**
     * Subscribes every state stream of the view model, each added to the given composite so they
     * are all disposed together. Heavy mapping happens on computation threads, and every step that
     * touches a view is moved to the main thread first.
     */
    private final void bindViewModelStreams(MainContentViewModel viewModel, CompositeDisposable disposables) {
        // debounce drops a message if a newer distinct one arrives within 300 ms: messages A then
        // B 100 ms apart show only B once 300 ms of quiet have passed.
        Disposable messageSubscription = viewModel.getServiceMessages().distinctUntilChanged().subscribeOn(Schedulers.computation())
                .debounce(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(message -> showServiceMessage(this, message));
        DisposableKt.addTo(messageSubscription, disposables);
        Disposable calteNixSubscription = viewModel.getCalteNixRunning().distinctUntilChanged().subscribeOn(Schedulers.computation())
                .map(enabled -> calteNixIcon(enabled)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> showCalteNixIcon(this, drawable), error -> logCalteNixRunningError(error));
        DisposableKt.addTo(calteNixSubscription, disposables);
        Disposable teamBeaconSubscription = viewModel.getTeamBeaconRunning().distinctUntilChanged().subscribeOn(Schedulers.computation())
                .map(enabled -> teamBeaconIcon(enabled)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> showTeamBeaconIcon(this, drawable), error -> logTeamBeaconRunningError(error));
        DisposableKt.addTo(teamBeaconSubscription, disposables);
        // A second subscription to the TeamBeacon state; after distinctUntilChanged and the
        // true-only filter, it acts on the first true value and on each later false-to-true
        // change.
        Disposable backgroundServiceSubscription = viewModel.getTeamBeaconRunning().distinctUntilChanged().subscribeOn(Schedulers.computation())
                .filter(enabled -> isEnabled(enabled)).observeOn(AndroidSchedulers.mainThread()).subscribe(enabled -> startBackgroundService(this, enabled));
        DisposableKt.addTo(backgroundServiceSubscription, disposables);
        // No distinctUntilChanged here, so every emission re-applies the button visibility, even
        // if it is unchanged.
        Disposable quickCamSubscription = viewModel.getQuickCamEnabled().subscribeOn(Schedulers.computation())
                .map(enabled -> quickPicVisibility(enabled)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(visibility -> showQuickPicState(this, visibility), error -> logQuickPicEnabledError(error));
        DisposableKt.addTo(quickCamSubscription, disposables);
        // switchMap drops the updates of the previous provider when a new present one arrives, so
        // only the newest provider feeds lastLocation; empty Optionals are filtered out before the
        // cast in locationOf.
        Disposable locationSubscription = viewModel.getLocationProvider().distinctUntilChanged().filter(optional -> hasValue(optional))
                .switchMap(optional -> locationOf(optional)).subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation())
                .subscribe(location -> storeLocation(this, location), error -> logLocationError(error));
        DisposableKt.addTo(locationSubscription, disposables);
    }

    /**
     * Maps the running flag to a drawable id: true gives ic_location_on, false gives
     * ic_location_off.
     */
    private static final Integer teamBeaconIcon(Boolean enabled) {
        return enabled.booleanValue() ? R.drawable.ic_location_on : R.drawable.ic_location_off;
    }

    private static final void showTeamBeaconIcon(MainContentFragment fragment, Integer drawable) {
        // The button is made visible only once the first state arrives, so it appears only after
        // the stream has emitted.
        fragment.btnToggleTeamBeaconService.setVisibility(View.VISIBLE);
        fragment.btnToggleTeamBeaconService.setImageResource(drawable);
    }

    private static final void logTeamBeaconRunningError(Throwable error) {
        Timber.e(error, "Error with TB Running Stream");
    }

    private static final boolean isEnabled(Boolean enabled) {
        return enabled;
    }

    /**
     * Asks to skip battery optimizations when TeamBeacon starts; if that call throws, power-save
     * monitoring is stopped and the error is logged instead of reaching the stream.
     */
    private static final void startBackgroundService(MainContentFragment fragment, Boolean enabled) {
        Context context = fragment.getContext();
        if (context != null) {
            try {
                BatteryOptimizationHelper.INSTANCE.requestIgnoreBatteryOptimizations(context);
            } catch (Exception e) {
                Timber.e(e, "Error starting background service");
                BatteryOptimizationHelper.INSTANCE.stopPowerSaveMonitoring(context);
            }
        }
    }

    /**
     * true gives View.VISIBLE and false gives View.GONE, so a hidden button also takes no layout
     * space.
     */
    private static final Integer quickPicVisibility(Boolean enabled) {
        return enabled.booleanValue() ? View.VISIBLE : View.GONE;
    }

    private static final void showQuickPicState(MainContentFragment fragment, Integer visibility) {
        Timber.d("Changing quick pick state to : " + visibility);
        fragment.btnTakeQuickPic.setVisibility(visibility);
    }

    private static final void logQuickPicEnabledError(Throwable error) {
        Timber.e(error, "Error with Quick Pic Enabled Stream");
    }

    private static final boolean hasValue(Optional optional) {
        return optional.isPresent();
    }

    /**
     * Assumes the present value is a LocationInfo; the cast fails with a ClassCastException for
     * any other type and the error goes to logLocationError.
     */
    private static final ObservableSource<Location> locationOf(Optional optional) {
        Object value = optional.getValue();
        return ((LocationInfo) value).locationUpdates();
    }

    private static final void storeLocation(MainContentFragment fragment, Location location) {
        fragment.lastLocation.set(location);
    }

    private static final void logLocationError(Throwable error) {
        Timber.e(error, "Error with location stream");
    }

    private static final void showServiceMessage(MainContentFragment fragment, String message) {
        fragment.txtStatus.setText(message);
    }

    private static final Integer calteNixIcon(Boolean enabled) {
        return enabled.booleanValue() ? R.drawable.ic_link_on : R.drawable.ic_link_off;
    }

    private static final void showCalteNixIcon(MainContentFragment fragment, Integer drawable) {
        fragment.btnToggleCalteNixService.setVisibility(View.VISIBLE);
        fragment.btnToggleCalteNixService.setImageResource(drawable);
    }

    private static final void logCalteNixRunningError(Throwable error) {
        Timber.e(error, "Error with TC Running Stream");
    }

    /**
     * Once disposed, the composite also disposes anything added to it later, so bindViewModel
     * installs a new composite before subscribing again.
     */
    private final void disposePreviousSubscriptions() {
        this.disposables.dispose();
        this.disposables.clear();
    }

    /**
     * Returns the list stored under PREF_FRAGMENT_PACKAGES if there is one, whatever viewState is
     * passed; only when nothing is stored does it build FLYAWAY_KIT tabs or the default tabs and
     * store them.
     */
    private final List<FragmentPackage> loadFragmentPackages(Context context, SessionState viewState) {
        Timber.d("Getting Fragment Packages");
        PreferenceStore cache = PreferenceStore.INSTANCE;
        Object cached = cache.get(PREF_FRAGMENT_PACKAGES);
        // A stored value that is not a List is treated as missing and gets overwritten below.
        List list = cached instanceof List ? (List) cached : null;
        if (list != null) {
            Timber.d("Packages exist, returning previous packages");
            return list;
        }
        List<FragmentPackage> packages;
        switch (viewState) {
            case FLYAWAY_KIT:
                packages = ContentTabs.INSTANCE.getFlyawayTabs(context);
                break;
            default:
                packages = ContentTabs.INSTANCE.getTabs(context);
                break;
        }
        Timber.d("Fragment Packages didn't exist, created and stored them");
        cache.put(PREF_FRAGMENT_PACKAGES, packages);
        return packages;
    }

    /**
     * Same get-or-create pattern as the package list; returns null only when nothing is stored and
     * the fragment has no context, and onCreateView then skips binding.
     */
    private final MainContentViewModel obtainViewModel() {
        Timber.d("Getting view model instance");
        PreferenceStore cache = PreferenceStore.INSTANCE;
        Object cached = cache.get(PREF_VIEW_MODEL);
        MainContentViewModel viewModel = cached instanceof MainContentViewModel ? (MainContentViewModel) cached : null;
        if (viewModel != null) {
            Timber.d("Returning existing view model");
            return viewModel;
        }
        Timber.d("View model doesn't exist, creating it");
        Context context = getContext();
        if (context == null) {
            return null;
        }
        MainContentViewModel createdViewModel = ContentTabs.INSTANCE.createViewModel(context);
        cache.put(PREF_VIEW_MODEL, createdViewModel);
        return createdViewModel;
    }

    /**
     * Returns true for the quick-cam request code whatever the result code, and false for any
     * other code so other handlers can take it. The image is sent only when the result is OK and
     * both a pending path and a known location exist; otherwise nothing happens.
     */
    private final boolean handleImageActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == REQUEST_CODE_QUICK_CAM) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = this.pendingImagePath;
                Location location = lastLocation.get();
                if (imagePath != null && location != null) {
                    Context context = requireContext();
                    // A true flag, which is also the default, routes through the confirmation
                    // dialog; false sends at once.
                    if (ServiceProvider.INSTANCE.getPreferences(context).getBoolean(PREF_QUICK_CAM_ASK_BEFORE_SEND, true)) {
                        showQuickCamDialog(imagePath, location);
                    } else {
                        sendImage(imagePath, location);
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Only changes icon opacity: the tab at the given position is fully opaque and the rest are
     * dimmed; with three tabs and position 1, tabs 0 and 2 get alpha 135 and tab 1 gets 255.
     */
    private final void handleTabSelection(TabLayout.Tab tab) {
        int selectedPosition = tab.getPosition();
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout != null) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                Drawable icon;
                if (tabAt != null) {
                    icon = tabAt.getIcon();
                } else {
                    icon = null;
                }
                if (icon != null) {
                    icon.setAlpha(i == selectedPosition ? 255 : 135);
                }
            }
        }
    }

    /**
     * Does nothing unless the request code is the quick-cam one, an activity is attached, some app
     * can handle the capture intent and the target file can be created. A failure to create the
     * file is logged and the camera is not opened.
     */
    private final void launchImageCapture(int requestCode) {
        if (requestCode == REQUEST_CODE_QUICK_CAM) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
                if (componentName != null) {
                    File file = null;
                    try {
                        File imageFile = createImageFile();
                        // pendingImagePath is set before the camera starts so
                        // handleImageActivityResult can find the file after the result comes back.
                        this.pendingImagePath = imageFile != null ? imageFile.getAbsolutePath() : null;
                        file = imageFile;
                    } catch (Exception e) {
                        Timber.e(e, "Error creating image file");
                    }
                    if (file != null) {
                        Timber.d("Stashing file uri");
                        // The "output" extra tells the camera app where to write the full-size
                        // image; the authority must match a FileProvider declared for this
                        // package, or getUriForFile throws.
                        intent.putExtra("output",
                                FileProvider.getUriForFile(activity.getApplicationContext(),
                                activity.getApplicationContext().getPackageName() + ".provider", file));
                        // The result goes to the activity rather than to this fragment, which is
                        // why an ImageResultHandler is registered with MainActivity in
                        // onCreateView.
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a view model; the upload runs on the io scheduler and the outcome toast
     * on the main thread, and the subscription joins the fragment's composite so it ends in
     * onDestroy.
     */
    private final void sendImage(String imagePath, Location location) {
        Timber.d("Sending image");
        MainContentViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            // The mask value 4 marks the third argument as defaulted, so the view model's own
            // default replaces the null passed there.
            Disposable subscription = MainContentViewModel.sendImage$default(viewModel, imagePath, location, null, 4, null)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> onImageSent(this), error -> onImageSendError(this, error));
            DisposableKt.addTo(subscription, this.disposables);
        }
    }

    private static final void onImageSent(MainContentFragment fragment) {
        fragment.showToast(R.string.string_image_successfully_sent);
        Timber.d("Successfully sent image");
    }

    /**
     * Shows the view model's description of the error, falling back to null when no view model is
     * bound.
     */
    private static final void onImageSendError(MainContentFragment fragment, Throwable error) {
        MainContentViewModel viewModel = fragment.viewModel;
        String message;
        if (viewModel != null) {
            message = viewModel.errorMessage(error);
        } else {
            message = null;
        }
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
        Timber.e(error, "Error sending image");
    }

    /**
     * Expects the tabs to be created already by setupWithViewPager, and there must be no more tabs
     * than packages since each tab index is looked up in fragmentPackages.
     */
    private final void loadTabIcons() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout != null) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Drawable icon = AppCompatResources.getDrawable(context, this.fragmentPackages.get(i).getIconRes());
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (tabAt != null) {
                    tabAt.setIcon(icon);
                }
            }
        }
    }

    /**
     * Skipped when the fragment is detached. Ticking the no-reminder box updates the preference at
     * once, before either dialog button is pressed.
     */
    private final void showQuickCamDialog(String imagePath, Location location) {
        if (getContext() != null) {
            View view = getLayoutInflater().inflate(R.layout.layout_quick_cam_dialog, null);
            View noReminder = view.findViewById(R.id.ckNoReminder);
            ((CheckBox) noReminder).setOnCheckedChangeListener((button, checked) -> onNoReminderChanged(this, button, checked));
            new AlertDialog.Builder(requireContext()).setView(view)
                    .setPositiveButton(R.string.quick_cam_send_alert_proceed,
                    (dialog, which) -> confirmSendImage(this, imagePath, location, dialog, which))
                    .setNegativeButton(R.string.quick_cam_send_alert_cancel, (dialog, which) -> cancelImageSend(dialog, which))
                    .show();
        }
    }

    private static final void onNoReminderChanged(MainContentFragment fragment, CompoundButton button, boolean checked) {
        Context context = fragment.requireContext();
        // The stored value is the inverse of the checkbox: ticking "no reminder" saves false, so
        // later pictures are sent without asking.
        ServiceProvider.INSTANCE.getPreferences(context).edit().putBoolean(PREF_QUICK_CAM_ASK_BEFORE_SEND, !checked).apply();
    }

    /**
     * Sends with the path and location taken when the dialog was built, not with values read at
     * click time.
     */
    private static final void confirmSendImage(MainContentFragment fragment, String imagePath, Location location,
            DialogInterface dialog, int which) {
        fragment.sendImage(imagePath, location);
    }

    private static final void cancelImageSend(DialogInterface dialog, int which) {
        Timber.d("Cancelling Image Send");
    }

    private final void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The isRunning argument is the desired state: true starts TeamBeacon and false stops it. On
     * Android Q and later the change happens only inside the permission callback, and only when
     * permission is granted; a missing activity, context or view makes it return without acting.
     */
    private final void handleCameraRunningState(MainContentViewModel viewModel, boolean isRunning) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            View view = getView();
            if (view == null) {
                return;
            }
            LocationPermissionHelper.INSTANCE.checkLocationPermissions(activity, context, view, granted -> {
                if ((Boolean) granted) {
                    if (isRunning) {
                        viewModel.startTeamBeacon();
                    } else if (!isRunning) {
                        viewModel.stopTeamBeacon();
                    }
                }
                return Unit.INSTANCE;
            });
        } else if (isRunning) {
            viewModel.startTeamBeacon();
        } else if (!isRunning) {
            viewModel.stopTeamBeacon();
        }
    }

    /**
     * Names the file with a year-month-day_hour-minute-second timestamp; createTempFile appends
     * its own unique part, so two shots in the same second still get different files. Returns null
     * when no activity is attached.
     */
    private final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        Context context = getActivity();
        return context != null
                ? File.createTempFile(timeStamp, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) : null;
    }

    /**
     * Order matters: the old subscriptions are disposed first, then a new composite is installed,
     * then the state and click streams are subscribed into it.
     */
    private final void bindViewModel(MainContentViewModel viewModel) {
        disposePreviousSubscriptions();
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        this.disposables = compositeDisposable;
        bindViewModelStreams(viewModel, compositeDisposable);
        bindButtonClicks(viewModel, this.disposables);
    }

    /**
     * Each click is paired with the latest value of a view-model stream through withLatestFrom. A
     * click made before that stream has emitted is dropped.
     */
    private final void bindButtonClicks(MainContentViewModel viewModel, CompositeDisposable disposables) {
        // CalteNix clicks are observed on a computation thread, so toggleCalteNix runs off the
        // main thread.
        Observable<?> calteNixClicks = RxView.clicks(btnToggleCalteNixService).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
        Disposable calteNixSubscription = ObservablesKt.withLatestFrom(calteNixClicks, viewModel.getCalteNixRunning())
                .subscribe(pair -> toggleCalteNix(viewModel, pair), error -> logCalteNixToggleError(error));
        DisposableKt.addTo(calteNixSubscription, disposables);
        Observable<?> teamBeaconClicks = RxView.clicks(btnToggleTeamBeaconService).subscribeOn(AndroidSchedulers.mainThread());
        Observable<?> teamBeaconRunning = viewModel.getTeamBeaconRunning().observeOn(Schedulers.computation());
        // Moved back to the main thread because the handler may check permissions against the
        // activity and view.
        Disposable teamBeaconSubscription = ObservablesKt.withLatestFrom(teamBeaconClicks, teamBeaconRunning).observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onTeamBeaconToggle(this, viewModel, pair), error -> logTeamBeaconToggleError(error));
        DisposableKt.addTo(teamBeaconSubscription, disposables);
        // The quick-pic handler shows a toast or starts the camera, so its results are also
        // observed on the main thread.
        Observable<?> quickPicClicks = RxView.clicks(btnTakeQuickPic).subscribeOn(AndroidSchedulers.mainThread());
        Observable<?> selectedGroup = viewModel.getSelectedGroup().observeOn(Schedulers.computation());
        Disposable quickPicSubscription = ObservablesKt.withLatestFrom(quickPicClicks, selectedGroup).observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onQuickPicClicked(this, pair), error -> logQuickPicError(error));
        DisposableKt.addTo(quickPicSubscription, disposables);
    }

    /**
     * Runs on the computation thread set up in bindButtonClicks.
     */
    private static final void toggleCalteNix(MainContentViewModel viewModel, Pair pair) {
        // Starts CalteNix when the paired running value is false and stops it when the value is true.
        boolean isRunning = !(Boolean) pair.component2();
        if (isRunning) {
            viewModel.startCalteNix();
        } else if (!isRunning) {
            viewModel.stopCalteNix();
        }
    }

    private static final void logCalteNixToggleError(Throwable error) {
        Timber.e(error, "Error with TC Toggle Stream");
    }

    private static final void onTeamBeaconToggle(MainContentFragment fragment, MainContentViewModel viewModel, Pair pair) {
        // Inverts the current running flag into the desired state: if TeamBeacon is running the
        // click asks to stop it, otherwise to start it.
        Boolean isRunning = !(Boolean) pair.component2();
        fragment.handleCameraRunningState(viewModel, isRunning);
    }

    /**
     * Undoes the two registrations made in onCreateView; the handler can be removed with a new
     * instance because ImageResultHandler instances compare equal.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.d("onDestroyView");
        MainActivity mainActivity = this.mainActivity;
        if (mainActivity != null) {
            mainActivity.removeStateListener(this);
        }
        MainActivity mainActivity2 = this.mainActivity;
        if (mainActivity2 != null) {
            mainActivity2.removeActivityResultHandler(new ImageResultHandler(this));
        }
        clearViewCache();
    }

    /**
     * Saves the selected tab, or 0 when there is no tab layout, and the view state name;
     * onCreateView reads both keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TabLayout tabLayout = this.tabLayout;
        int selectedTabPosition;
        if (tabLayout != null) {
            selectedTabPosition = tabLayout.getSelectedTabPosition();
        } else {
            selectedTabPosition = 0;
        }
        Timber.d("Saving selected tab: " + selectedTabPosition + " And Current View Type " + this.viewState);
        outState.putInt("selected_tab_index", selectedTabPosition);
        outState.putString("current_view_state", this.viewState.name());
    }

    public final SessionState getViewState() {
        return this.viewState;
    }

    /**
     * Passes the value to the page the pager shows and returns its answer; false when the adapter
     * is not a FragmentPackagesAdapter, no page is current, or the page is not a BoolPredicate.
     * The pager must exist, so this must be called only after onCreateView.
     */
    @Override
    public boolean test(boolean value) {
        ViewPager viewPager = this.viewPagerContent;
        Fragment fragment = null;
        PagerAdapter adapter = viewPager.getAdapter();
        FragmentPackagesAdapter pagerAdapter;
        if (adapter instanceof FragmentPackagesAdapter) {
            pagerAdapter = (FragmentPackagesAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter != null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        return fragment != null && fragment instanceof BoolPredicate ? ((BoolPredicate) fragment).test(value) : false;
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Registers with MainActivity only if that is the host, so other hosts get no state calls and
     * no camera results. The saved view state must be restored before the package list is loaded,
     * since it chooses the tab set when nothing is cached yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int selectedTab = 0;
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        this.txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        this.viewPagerContent = (ViewPager) view.findViewById(R.id.viewPagerContent);
        this.btnToggleCalteNixService = (ImageButton) view.findViewById(R.id.btnToggleCalteNix);
        this.btnToggleTeamBeaconService = (ImageButton) view.findViewById(R.id.btnToggleTeamBeacon);
        this.btnTakeQuickPic = view.findViewById(R.id.btnQuickPic);
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        this.mainActivity = mainActivity;
        if (mainActivity != null) {
            mainActivity.addStateListener(this);
        }
        MainActivity mainActivity2 = this.mainActivity;
        if (mainActivity2 != null) {
            mainActivity2.addActivityResultHandler(new ImageResultHandler(this));
        }
        if (savedInstanceState != null) {
            // A saved name that is not a SessionState constant makes valueOf throw
            // IllegalArgumentException.
            String string = savedInstanceState.getString("current_view_state", SessionState.CONTENT.name());
            if (string != null) {
                Timber.d("Restoring view type: " + string);
                this.viewState = SessionState.valueOf(string);
            }
        }
        Context context = getContext();
        if (context == null) {
            // Throws when the fragment has no context, since the package list and the adapter both
            // need one.
            throw new IllegalStateException("No context");
        }
        this.fragmentPackages = loadFragmentPackages(context, this.viewState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        this.viewPagerContent.setAdapter(new FragmentPackagesAdapter(context, childFragmentManager, this.fragmentPackages, true));
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabSelectionListener(tab -> {
                handleTabSelection((TabLayout.Tab) tab);
                return Unit.INSTANCE;
            }));
            // setupWithViewPager rebuilds the tabs from the adapter, so the icons must be set
            // after it, as loadTabIcons does next.
            tabLayout.setupWithViewPager(this.viewPagerContent);
        }
        loadTabIcons();
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selected_tab_index");
        }
        TabLayout tabLayout2 = this.tabLayout;
        if (tabLayout2 != null) {
            // Applies the dimming for the restored tab index at once, since the selection listener
            // may not fire for a tab that is already selected.
            TabLayout.Tab tab = tabLayout2.getTabAt(selectedTab);
            if (tab != null) {
                handleTabSelection(tab);
            }
        }
        // With no view model, no stream or click is bound and the buttons do nothing.
        MainContentViewModel viewModel = obtainViewModel();
        this.viewModel = viewModel;
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        // Asked on every view creation, as well as each time TeamBeacon turns on.
        BatteryOptimizationHelper.INSTANCE.requestIgnoreBatteryOptimizations(context);
        return view;
    }

    /**
     * Subscriptions live until the fragment itself is destroyed, not just its view, so they
     * survive a view rebuild until bindViewModel replaces them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        disposePreviousSubscriptions();
    }

    /**
     * Function reference to handleImageActivityResult; instances compare equal, so the handler
     * registered in onCreateView can be removed again in onDestroyView.
     */
    private static final class ImageResultHandler extends FunctionReferenceImpl implements Function3 {
        ImageResultHandler(Object receiver) {
            super(3, receiver, MainContentFragment.class, "handleImageActivityResult",
                    "handleImageActivityResult(IILandroid/content/Intent;)Z", 0);
        }

        @Override
        public Object invoke(Object requestCode, Object resultCode, Object data) {
            return ((MainContentFragment) receiver).handleImageActivityResult(((Number) requestCode).intValue(),
                    ((Number) resultCode).intValue(), (Intent) data);
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Sets viewState directly rather than through arguments; after re-creation it is recovered
         * from the saved instance state instead.
         */
        public final MainContentFragment newInstance(SessionState viewState) {
            MainContentFragment fragment = new MainContentFragment();
            fragment.viewState = viewState;
            return fragment;
        }

        /**
         * Gives the same result as newInstance.
         */
        public final MainContentFragment create(SessionState viewState) {
            return newInstance(viewState);
        }
    }
}
