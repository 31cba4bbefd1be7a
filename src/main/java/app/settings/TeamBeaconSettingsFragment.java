/*
 * Shows and edits the Team Beacon settings. onCreateContentView inflates the layout, finds each
 * control and builds the three spinner adapters. onStart then fetches a view model, cached in
 * PreferenceStore under one key, and binds it in both directions. Model values flow from the view
 * model's subjects to the widgets on the main thread, and user edits flow back to the model's
 * setters on a computation thread. Every subscription goes into the shared getDisposables()
 * container. A click on the service switch reads the latest running state and, on Android Q and
 * later, passes through a location permission check before the service starts or stops.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.ralvaza.caltenix.R;

import kotlin.collections.CollectionsKt;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.rxkotlin.ObservablesKt;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import store.PreferenceStore;

import app.session.LocationPermissionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TeamBeaconSettingsFragment extends SettingsGroupFragment {

    public static final TeamBeaconSettingsFragment.Factory Companion = new TeamBeaconSettingsFragment.Factory();
    /**
     * Key for storing the view model in PreferenceStore, so later calls and later instances of
     * this fragment reuse one model.
     */
    private static final String CACHE_KEY = "TBeaconSettingsFragment";
    private Switch teamBeaconSwitch;
    private Switch switchQuickCamEnabled;
    private CheckBox checkAskBeforeSendPhoto;
    private CheckBox checkStartOnBoot;
    private CheckBox checkUseTakSettings;
    private EditText txtCallsign;
    private CheckBox checkIncludePhoneNumber;
    private Spinner spinnerTeamRole;
    private Spinner spinnerTeamColor;
    private Spinner spinnerTeamType;
    private CheckBox checkDynamicReporting;
    private EditText txtStaticReportingInterval;
    private EditText txtStartupDelay;
    /**
     * Set in onStart; it stays null when no context was available to create a model.
     */
    private TeamBeaconSettingsViewModel viewModel;
    /**
     * Built in onCreateContentView: colors and roles come from string-array resources, and types
     * come from the display texts in teamTypes. The stream mappings use these adapters to convert
     * between values and spinner positions.
     */
    private ArrayAdapter<CharSequence> adapterColors;
    private ArrayAdapter<CharSequence> adapterRoles;
    private ArrayAdapter<CharSequence> adapterTypes;
    // Display name and type code of each selectable beacon type.
    private final List<TeamBeaconDisplayType> teamTypes;
    /**
     * Emptied by clearViewCache whenever the fragment's view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    // Reuses the cached view model, creating and caching one when none is stored yet.
    private final TeamBeaconSettingsViewModel getViewModel() {
        Object cached = PreferenceStore.instance.get(CACHE_KEY);
        // A stored value of any other type counts as absent, and a new model replaces it below.
        TeamBeaconSettingsViewModel cachedModel = cached instanceof TeamBeaconSettingsViewModel ? (TeamBeaconSettingsViewModel) cached : null;
        if (cachedModel != null) {
            return cachedModel;
        } else {
            Context context = this.getContext();
            if (context == null) {
                // Without a context no model can be built, so onStart skips binding for this
                // start.
                return null;
            } else {
                TeamBeaconSettingsViewModel newModel = SettingsModule.instance.createTeamBeaconSettingsViewModel(context);
                // Caching the new model lets the next call return this same instance instead of
                // creating another.
                PreferenceStore.instance.put(CACHE_KEY, newModel);
                return newModel;
            }
        }
    }

    /**
     * Wires model-to-view streams before view-to-model streams. Both rely on the views and
     * adapters set up in onCreateContentView, so this must run after it.
     */
    private final void bindViewModel(final TeamBeaconSettingsViewModel viewModel) {
        this.bindServiceStreams(viewModel);
        this.bindViewInputs(viewModel);
    }

    private final void bindServiceStreams(final TeamBeaconSettingsViewModel viewModel) {
        // Each subject is read on the computation scheduler, and its values are applied on the
        // main thread because widgets may only be changed there. Errors are logged with Timber,
        // and each Disposable is added to getDisposables() so all of them can be disposed
        // together.
        Disposable disposable = viewModel.serviceRunningSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateServiceSwitch(enabled),
                        e -> Timber.e(e, "Error with service state stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.quickCamEnabledSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateQuickCamSwitch(enabled),
                        e -> Timber.e(e, "Error with quick cam enabled stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.askBeforeSendSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateAskBeforeSendCheck(enabled),
                        e -> Timber.e(e, "Error with quick cam enabeld stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.startOnBootSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateStartOnBootCheck(enabled),
                        e -> Timber.e(e, "Error with service on boot stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // take(1) fills the delay field only with the first value, so later model updates never
        // overwrite what the user is typing. The value is converted from milliseconds to whole
        // seconds: for example, 15500 ms shows as "15".
        disposable = viewModel.startupDelaySubject().asObservable().take(1L).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .map(intervalMs -> String.valueOf(intervalMs / 1000L))
                .subscribe(text -> updateStartupDelayText(text),
                        e -> Timber.e(e, "Error with service start delay stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Carries validation text for the delay field; updateStartupDelayError treats an empty
        // string as no error.
        disposable = viewModel.startupDelayErrorSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> updateStartupDelayError(msg),
                        e -> Timber.e(e, "Error with startup delay error message stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.useTakSettingsSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateUseTakSettings(enabled),
                        e -> Timber.e(e, "Error with use tak settings stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Only the first callsign is written into the field, for the same reason as the startup
        // delay.
        disposable = viewModel.callsignSubject().asObservable().take(1L).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> updateCallsignText(text),
                        e -> Timber.e(e, "Error with callsign stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.includePhoneNumberSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateIncludePhoneNumber(enabled),
                        e -> Timber.e(e, "Error with include phone number stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Turns the role string into its adapter position off the main thread.
        // ArrayAdapter.getPosition returns -1 for a role that is not in the array resource.
        disposable = viewModel.teamRoleSubject().asObservable().subscribeOn(Schedulers.computation())
                .map(role -> adapterRoles.getPosition(role))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> selectTeamRole(index),
                        e -> Timber.e(e, "Error with team role stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.teamColorSubject().asObservable().subscribeOn(Schedulers.computation())
                .map(color -> adapterColors.getPosition(color))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> selectTeamColor(index),
                        e -> Timber.e(e, "Error with team color stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Finds the teamTypes entry whose type code equals the emitted value, then that entry's
        // position in adapterTypes. For example, "a-f-A" matches "Generic Air Unit", the fourth
        // entry, so the position is 3. A code with no match yields -1.
        disposable = viewModel.teamTypeSubject().asObservable().subscribeOn(Schedulers.computation())
                .map(type -> {
                    TeamBeaconDisplayType display = null;
                    for (TeamBeaconDisplayType candidate : teamTypes) {
                        if (candidate.getCotType().equals(type)) {
                            display = candidate;
                            break;
                        }
                    }
                    int position;
                    if (display != null) {
                        position = adapterTypes.getPosition(display.getDisplayText());
                    } else {
                        position = -1;
                    }
                    return position;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> selectTeamType(index),
                        e -> Timber.e(e, "Error with team type stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = viewModel.dynamicReportingSubject().asObservable().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> updateDynamicReportingCheck(enabled),
                        e -> Timber.e(e, "Error with dynamic reporting enabled stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // As with the startup delay, only the first interval is shown, converted from milliseconds
        // to seconds by integer division: for example, 60000 becomes "60".
        disposable = viewModel.staticReportingIntervalSubject().asObservable().take(1L)
                .map(intervalMs -> String.valueOf(intervalMs / 1000))
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> updateStaticReportingText(text),
                        e -> Timber.e(e, "Error with static reporting interval stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // An empty message clears the field error by passing null, and any other text is shown as
        // the error. This subject is subscribed directly, without asObservable.
        disposable = viewModel.staticReportingErrorSubject().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> this.txtStaticReportingInterval.setError(value.length() > 0 ? value : null),
                        e -> Timber.e(e, "Error with message stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
    }

    private final void bindViewInputs(final TeamBeaconSettingsViewModel viewModel) {
        // A click carries no state of its own, so it is paired with the latest running state. The
        // request is then the opposite of that state.
        Observable<?> clicks = RxView.clicks(this.teamBeaconSwitch).subscribeOn(AndroidSchedulers.mainThread());
        Observable<?> stateObs = viewModel.serviceRunningSubject().asObservable().observeOn(Schedulers.computation());
        // withLatestFrom drops any click that arrives before the running-state stream has emitted
        // once.
        Disposable disposable = ObservablesKt.withLatestFrom(clicks, stateObs).observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> {
            Boolean isRunning = (Boolean) pair.component2();
            // For example, a click while the service is running (true) calls applyServiceEnabled
            // with false, which requests a stop.
            this.applyServiceEnabled(viewModel, !isRunning);
        }, e -> Timber.e(e, "Error with TB Toggle Stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // skipInitialValue drops the current state that RxBinding emits on subscribe, so binding
        // alone never writes a value back to the model. The same holds for every input stream
        // below.
        disposable = RxCompoundButton.checkedChanges(this.switchQuickCamEnabled).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(enabled -> viewModel.setQuickCamEnabled(enabled));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxCompoundButton.checkedChanges(this.checkAskBeforeSendPhoto).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(ask -> viewModel.setAskBeforeSend(ask));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxCompoundButton.checkedChanges(this.checkStartOnBoot).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(enabled -> viewModel.setStartOnBoot(enabled),
                        e -> Timber.e(e, "Error with check start service on boot"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // debounce passes text on only after typing pauses for 400 ms, so the setter receives the
        // settled text rather than every keystroke. The raw string is handed over unparsed.
        disposable = RxTextView.textChanges(this.txtStartupDelay).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribe(text -> viewModel.setStartupDelay(text.toString()),
                        e -> Timber.e(e, "Error with reporting interval"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxCompoundButton.checkedChanges(this.checkUseTakSettings).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(enabled -> viewModel.setUseTakSettings(enabled),
                        e -> Timber.e(e, "Error with use tak settings"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Unlike the two numeric fields, callsign edits are not debounced, so each change reaches
        // setCallsign.
        disposable = RxTextView.textChanges(this.txtCallsign).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(text -> viewModel.setCallsign(text.toString()),
                        e -> Timber.e(e, "Error with callsign stream"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxCompoundButton.checkedChanges(this.checkIncludePhoneNumber).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(enabled -> viewModel.setIncludePhoneNumber(enabled),
                        e -> Timber.e(e, "Error setting include phone number property"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Maps the selected position back to the role text, with a null item becoming an empty
        // string.
        disposable = RxAdapterView.itemSelections(this.spinnerTeamRole).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .map(pos -> {
                    CharSequence item = adapterRoles.getItem(pos);
                    return item != null ? item.toString() : "";
                })
                .subscribe(value -> viewModel.setTeamRole(value),
                        e -> Timber.e(e, "Error with team role spinner"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxAdapterView.itemSelections(this.spinnerTeamColor).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .map(pos -> {
                    CharSequence item = adapterColors.getItem(pos);
                    return item != null ? item.toString() : "";
                })
                .subscribe(value -> viewModel.setTeamColor(value),
                        e -> Timber.e(e, "error with team color spinner"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Maps the selected display text to its type code. When no entry matches, "a-f-G-U-C", the
        // Ground Troop code, is sent instead.
        disposable = RxAdapterView.itemSelections(this.spinnerTeamType).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .map(pos -> {
                    CharSequence item = adapterTypes.getItem(pos);
                    String displayText = item != null ? item.toString() : "";
                    for (TeamBeaconDisplayType display : teamTypes) {
                        if (display.getDisplayText().equals(displayText)) {
                            return display.getCotType();
                        }
                    }
                    return "a-f-G-U-C";
                })
                .subscribe(value -> viewModel.setTeamType(value),
                        e -> Timber.e(e, "Error with team type spinner"));
        DisposableKt.addTo(disposable, this.getDisposables());
        disposable = RxCompoundButton.checkedChanges(this.checkDynamicReporting).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(enabled -> viewModel.setDynamicReporting(enabled),
                        e -> Timber.e(e, "Error with dynamic reporting switch"));
        DisposableKt.addTo(disposable, this.getDisposables());
        // Debounced like the startup delay, so only text that has been still for 400 ms reaches
        // setStaticReportingInterval.
        disposable = RxTextView.textChanges(this.txtStaticReportingInterval).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribe(value -> viewModel.setStaticReportingInterval(value.toString()),
                        e -> Timber.e(e, "Error with reporting interval"));
        DisposableKt.addTo(disposable, this.getDisposables());
    }

    private final void applyServiceEnabled(TeamBeaconSettingsViewModel viewModel, boolean enabled) {
        // On Android Q and later, the start or stop is deferred to the location permission check,
        // and ServiceToggleCallback finishes it. A missing activity, context or view ends the
        // request without any change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            }

            Context context = this.getContext();
            if (context == null) {
                return;
            }

            View view = this.getView();
            if (view == null) {
                return;
            }

            LocationPermissionHelper.instance.checkLocationPermissions(activity, context, view, new ServiceToggleCallback(enabled, viewModel, this));
        } else {
            // Before Android Q no permission check runs here, and the service is started or
            // stopped at once.
            if (enabled) {
                viewModel.startService();
            } else if (!enabled) {
                viewModel.stopService();
            }

            // Mirrors the success branch of ServiceToggleCallback, setting the switch to the
            // opposite of the requested state.
            this.teamBeaconSwitch.setChecked(!enabled);
        }

    }

    private final void updateServiceSwitch(boolean enabled) {
        this.teamBeaconSwitch.setChecked(enabled);
    }

    private final void updateQuickCamSwitch(boolean enabled) {
        this.switchQuickCamEnabled.setChecked(enabled);
    }

    private final void updateAskBeforeSendCheck(boolean enabled) {
        this.checkAskBeforeSendPhoto.setChecked(enabled);
    }

    private final void updateStartOnBootCheck(boolean enabled) {
        this.checkStartOnBoot.setChecked(enabled);
    }

    private final void updateUseTakSettings(boolean enabled) {
        this.checkUseTakSettings.setChecked(enabled);
    }

    /**
     * Writes only when the text differs. setText would move the cursor and fire another
     * textChanges event for an unchanged value.
     */
    private final void updateCallsignText(String text) {
        String current = this.txtCallsign.getText().toString();
        if (!current.equals(text)) {
            this.txtCallsign.setText(text);
        }

    }

    private final void updateIncludePhoneNumber(boolean enabled) {
        this.checkIncludePhoneNumber.setChecked(enabled);
    }

    private final void selectTeamRole(int index) {
        this.spinnerTeamRole.setSelection(index);
    }

    private final void selectTeamColor(int index) {
        this.spinnerTeamColor.setSelection(index);
    }

    private final void selectTeamType(int index) {
        this.spinnerTeamType.setSelection(index);
    }

    private final void updateDynamicReportingCheck(boolean enabled) {
        this.checkDynamicReporting.setChecked(enabled);
    }

    /**
     * Same guard as the callsign field, so setting text equal to what is shown does nothing.
     */
    private final void updateStaticReportingText(String text) {
        String current = this.txtStaticReportingInterval.getText().toString();
        if (!current.equals(text)) {
            this.txtStaticReportingInterval.setText(text);
        }

    }

    /**
     * Same guard as the other text fields; the value arrives already converted to seconds.
     */
    private final void updateStartupDelayText(String text) {
        String value = text.toString();
        String curText = this.txtStartupDelay.getText().toString();
        if (!curText.equals(value)) {
            this.txtStartupDelay.setText(value);
        }

    }

    private final void updateStartupDelayError(String msg) {
        // An empty message means the delay is valid, and setError(null) removes the error
        // indicator.
        boolean empty = msg.length() == 0;
        if (empty) {
            this.txtStartupDelay.setError(null);
        } else {
            this.txtStartupDelay.setError(msg);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the base class has handled view destruction.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before onStart binds the model, because every binding reads the fields assigned
        // here.
        View view = inflater.inflate(R.layout.layout_team_beacon_settings, container, false);
        this.teamBeaconSwitch = (Switch) view.findViewById(R.id.switchTeamBeaconEnabled);
        this.checkStartOnBoot = (CheckBox) view.findViewById(R.id.checkStartTeamBeaconOnBoot);
        this.checkUseTakSettings = (CheckBox) view.findViewById(R.id.checkUseTAKSettings);
        this.txtCallsign = (EditText) view.findViewById(R.id.txtCallsign);
        this.checkIncludePhoneNumber = (CheckBox) view.findViewById(R.id.checkIncludePhoneNumber);
        this.spinnerTeamRole = (Spinner) view.findViewById(R.id.spinnerRole);
        this.spinnerTeamColor = (Spinner) view.findViewById(R.id.spinnerColor);
        this.spinnerTeamType = (Spinner) view.findViewById(R.id.spinnerType);
        this.checkDynamicReporting = (CheckBox) view.findViewById(R.id.checkDynamicReportingEnabled);
        this.txtStaticReportingInterval = (EditText) view.findViewById(R.id.txtStaticReportingInterval);
        this.txtStartupDelay = (EditText) view.findViewById(R.id.txtServiceStartDelay);
        this.switchQuickCamEnabled = (Switch) view.findViewById(R.id.switchQuickCamEnabled);
        this.checkAskBeforeSendPhoto = (CheckBox) view.findViewById(R.id.checkQuickCamAsk);
        Context context = this.getContext();
        // The adapters are built only when a context exists; otherwise the spinners below receive
        // whatever the fields already hold.
        if (context != null) {
            this.adapterColors = ArrayAdapter.createFromResource(context, R.array.array_team_colors, android.R.layout.simple_spinner_item);
            this.adapterRoles = ArrayAdapter.createFromResource(context, R.array.array_team_roles, android.R.layout.simple_spinner_item);
            // The type spinner lists display texts in teamTypes order, so a spinner position
            // equals the entry's index in teamTypes.
            List<CharSequence> displayTexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.teamTypes, 10));
            for (TeamBeaconDisplayType type : this.teamTypes) {
                displayTexts.add(type.getDisplayText());
            }

            this.adapterTypes = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, displayTexts);
        }

        this.spinnerTeamColor.setAdapter(this.adapterColors);
        this.spinnerTeamRole.setAdapter(this.adapterRoles);
        this.spinnerTeamType.setAdapter(this.adapterTypes);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding happens on each start, using the cached model when one exists. Subscriptions
        // from earlier starts live in the same getDisposables() container.
        TeamBeaconSettingsViewModel model = this.getViewModel();
        this.viewModel = model;
        if (model != null) {
            this.bindViewModel(model);
        }

    }

    @Override
    public Integer getTitleRes() {
        // String resource used as this settings group's title.
        return R.string.string_settings_group_title_teambeacon;
    }

    public TeamBeaconSettingsFragment() {
        // Fixed pairs of display name and type code. Their order sets the spinner positions, and
        // the first code doubles as the fallback when a selected display text has no match.
        this.teamTypes = CollectionsKt.listOf(new TeamBeaconDisplayType[]{new TeamBeaconDisplayType("Ground Troop", "a-f-G-U-C"), new TeamBeaconDisplayType("Armored Vehicle", "a-f-G-E-V-A"), new TeamBeaconDisplayType("Civilian Vehicle", "a-f-G-E-V-C"), new TeamBeaconDisplayType("Generic Air Unit", "a-f-A"), new TeamBeaconDisplayType("Generic Ground Unit", "a-f-G-U"), new TeamBeaconDisplayType("Generic Sea Surface Unit", "a-f-S")});
    }

    // Gives the permission callback access to the service switch.
    public static final Switch getTeamBeaconSwitch(TeamBeaconSettingsFragment fragment) {
        // Static so ServiceToggleCallback can reach the private switch field.
        return fragment.teamBeaconSwitch;
    }

    /**
     * Exposed through the static Companion field; create returns a new fragment built by the
     * no-argument constructor.
     */
    public static final class Factory {
        private Factory() {
        }

        public final TeamBeaconSettingsFragment create() {
            return new TeamBeaconSettingsFragment();
        }
    }
}
