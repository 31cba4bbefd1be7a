package app.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvaza.caltenix.R;

import app.data.PreferenceProvider;
import app.data.StringProvider;
import app.location.LocationSources;
import app.oscar.TaskScheduler;
import app.subject.BehaviorSubject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * The Team Beacon settings: each setting is a subject that follows its "b_" preference, which the
 * beacon (UserInfoRepository, LocationReporter), the boot receivers and the main screen read. The
 * setters write the preferences; the two text inputs are checked first, and their error subjects
 * hold the message, or "" when the input is valid.
 */
public final class TeamBeaconSettingsViewModel {
    @NonNull
    private final PreferenceProvider preferences;
    @NonNull
    private final LocationSources locationSources;
    @NonNull
    private final StringProvider strings;

    /**
     * Holds the preference subscriptions, and with them the preference listeners, for as long as
     * this view model lives.
     */
    @NonNull private final CompositeDisposable subscriptions = new CompositeDisposable();

    @NonNull private final BehaviorSubject<Boolean> serviceRunning = BehaviorSubject.createDefault(false);
    @NonNull private final BehaviorSubject<Boolean> quickCamEnabled;
    @NonNull private final BehaviorSubject<Boolean> askBeforeSend;
    @NonNull private final BehaviorSubject<Boolean> startOnBoot;
    @NonNull private final BehaviorSubject<Long> startupDelay;
    @NonNull private final BehaviorSubject<String> startupDelayError = BehaviorSubject.createDefault("");
    @NonNull private final BehaviorSubject<Boolean> useTakSettings;
    @NonNull private final BehaviorSubject<String> callsign;
    @NonNull private final BehaviorSubject<Boolean> includePhoneNumber;
    @NonNull private final BehaviorSubject<String> teamRole;
    @NonNull private final BehaviorSubject<String> teamColor;
    @NonNull private final BehaviorSubject<String> teamType;
    @NonNull private final BehaviorSubject<Boolean> dynamicReporting;
    @NonNull private final BehaviorSubject<Integer> staticReportingInterval;
    @NonNull private final BehaviorSubject<String> staticReportingError = BehaviorSubject.createDefault("");

    /**
     * The defaults are the ones the readers of each preference use.
     */
    public TeamBeaconSettingsViewModel(@NonNull PreferenceProvider preferences,
                                       @NonNull LocationSources locationSources,
                                       @NonNull StringProvider strings,
                                       @NonNull Observable<Boolean> networkAvailability,
                                       @NonNull TaskScheduler taskScheduler) {
        // A null argument fails here, before any field is set, with the parameter's name in the
        // message.
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(locationSources, "locationSources");
        Intrinsics.checkNotNullParameter(strings, "strings");
        this.preferences = preferences;
        this.locationSources = locationSources;
        this.strings = strings;

        // serviceRunning reads false until locationSources reports its first running state.
        subscriptions.add(locationSources.observeRunning().subscribe(serviceRunning));
        // Each default is given twice: once for a missing preference and once as the subject's
        // value before the stream emits. Keep each pair equal.
        quickCamEnabled = follow(preferences.observeBoolean("b_quick_cam_enabled", false), false);
        askBeforeSend = follow(preferences.observeBoolean("b_quick_cam_ask_before_send", true), true);
        startOnBoot = follow(preferences.observeBoolean("b_start_on_boot", false), false);
        // 60000 ms, so 60 seconds when nothing is stored.
        startupDelay = follow(preferences.observeLong("b_start_on_boot_delay", 60000L), 60000L);
        useTakSettings = follow(preferences.observeBoolean("b_use_atak_settings", true), true);
        callsign = follow(preferences.observeString("b_callsign", ""), "");
        includePhoneNumber = follow(preferences.observeBoolean("b_include_phone_number", true), true);
        teamRole = follow(preferences.observeString("b_team_role", "Team Member"), "Team Member");
        teamColor = follow(preferences.observeString("b_color", "Cyan"), "Cyan");
        teamType = follow(preferences.observeString("b_type", "a-f-G-U-C"), "a-f-G-U-C");
        dynamicReporting = follow(preferences.observeBoolean("b_dynamic_reporting_enabled", true), true);
        // 10000 ms, so 10 seconds when nothing is stored.
        staticReportingInterval = follow(preferences.observeInt("b_dynamic_static_reporting_interval", 10000), 10000);
    }

    /**
     * The preference stream emits its current value on subscribe, so the subject holds the stored
     * value from the start.
     */
    private <T> BehaviorSubject<T> follow(Observable<T> preference, T defaultValue) {
        // createDefault throws on null, so defaultValue must never be null.
        BehaviorSubject<T> subject = BehaviorSubject.createDefault(defaultValue);
        subscriptions.add(preference.subscribe(subject));
        return subject;
    }

    @NonNull
    public BehaviorSubject<Boolean> serviceRunningSubject() {
        return serviceRunning;
    }

    @NonNull
    public BehaviorSubject<Boolean> quickCamEnabledSubject() {
        return quickCamEnabled;
    }

    @NonNull
    public BehaviorSubject<Boolean> askBeforeSendSubject() {
        return askBeforeSend;
    }

    @NonNull
    public BehaviorSubject<Boolean> startOnBootSubject() {
        return startOnBoot;
    }

    /**
     * In milliseconds.
     */
    @NonNull
    public BehaviorSubject<Long> startupDelaySubject() {
        return startupDelay;
    }

    @NonNull
    public BehaviorSubject<String> startupDelayErrorSubject() {
        return startupDelayError;
    }

    @NonNull
    public BehaviorSubject<Boolean> useTakSettingsSubject() {
        return useTakSettings;
    }

    @NonNull
    public BehaviorSubject<String> callsignSubject() {
        return callsign;
    }

    @NonNull
    public BehaviorSubject<Boolean> includePhoneNumberSubject() {
        return includePhoneNumber;
    }

    @NonNull
    public BehaviorSubject<String> teamRoleSubject() {
        return teamRole;
    }

    @NonNull
    public BehaviorSubject<String> teamColorSubject() {
        return teamColor;
    }

    /**
     * The CoT type code, such as "a-f-G-U-C".
     */
    @NonNull
    public BehaviorSubject<String> teamTypeSubject() {
        return teamType;
    }

    @NonNull
    public BehaviorSubject<Boolean> dynamicReportingSubject() {
        return dynamicReporting;
    }

    /**
     * In milliseconds.
     */
    @NonNull
    public BehaviorSubject<Integer> staticReportingIntervalSubject() {
        return staticReportingInterval;
    }

    @NonNull
    public BehaviorSubject<String> staticReportingErrorSubject() {
        return staticReportingError;
    }

    /**
     * The setters only write preferences. Each subject changes when its preference stream emits
     * the new value, not here.
     */
    public void setQuickCamEnabled(boolean enabled) {
        preferences.putBoolean("b_quick_cam_enabled", enabled);
    }

    public void setAskBeforeSend(boolean ask) {
        preferences.putBoolean("b_quick_cam_ask_before_send", ask);
    }

    public void setStartOnBoot(boolean enabled) {
        preferences.putBoolean("b_start_on_boot", enabled);
    }

    /**
     * The text is in seconds and is saved in milliseconds, "30" as 30000. Unparsable text sets the
     * error and keeps the old value.
     */
    public void setStartupDelay(@NonNull String delayTextInSeconds) {
        Intrinsics.checkNotNullParameter(delayTextInSeconds, "delayTextInSeconds");
        // toLongOrNull gives null for empty text or text with spaces around the digits, so those
        // set the error.
        @Nullable Long delay = StringsKt.toLongOrNull(delayTextInSeconds);
        if (delay == null) {
            startupDelayError.accept(strings.getString(R.string.error_startup_delay_not_valid));
        } else {
            // The error is cleared before the write, so a valid entry removes an earlier message.
            startupDelayError.accept("");
            // "30" is saved as 30000.
            preferences.putLong("b_start_on_boot_delay", delay * 1000);
        }
    }

    public void setUseTakSettings(boolean enabled) {
        preferences.putBoolean("b_use_atak_settings", enabled);
    }

    public void setCallsign(@NonNull String callsign) {
        preferences.putString("b_callsign", callsign);
    }

    public void setIncludePhoneNumber(boolean enabled) {
        preferences.putBoolean("b_include_phone_number", enabled);
    }

    public void setTeamRole(@NonNull String role) {
        preferences.putString("b_team_role", role);
    }

    public void setTeamColor(@NonNull String color) {
        preferences.putString("b_color", color);
    }

    public void setTeamType(@NonNull String type) {
        preferences.putString("b_type", type);
    }

    public void setDynamicReporting(boolean enabled) {
        preferences.putBoolean("b_dynamic_reporting_enabled", enabled);
    }

    /**
     * The text is in whole seconds, at least 1, and is saved in milliseconds. Other text sets the
     * error and keeps the old value.
     */
    public void setStaticReportingInterval(@NonNull String intervalTextInSeconds) {
        Intrinsics.checkNotNullParameter(intervalTextInSeconds, "intervalTextInSeconds");
        // Empty text gives null here and sets the error.
        @Nullable Integer interval = StringsKt.toIntOrNull(intervalTextInSeconds);
        // The upper bound is 2147483 seconds. 2147483 * 1000 = 2147483000 still fits in an int.
        // Zero and negative values are rejected.
        if (interval == null || !new IntRange(1, Integer.MAX_VALUE / 1000).contains(interval)) {
            staticReportingError.accept(strings.getString(R.string.tb_error_reporting_interval_not_valid));
        } else {
            staticReportingError.accept("");
            // "10" is saved as 10000, the same as the default.
            preferences.putInt("b_dynamic_static_reporting_interval", interval * 1000);
        }
    }

    public void startService() {
        // serviceRunning is not set here; it changes only through observeRunning.
        locationSources.start();
    }

    public void stopService() {
        locationSources.stop();
    }
}
