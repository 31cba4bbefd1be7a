/*
 * Shows account details and service options on a settings screen and keeps them in two-way sync
 * with a SettingsViewModel held in PreferenceStore. onCreateContentView inflates the layout, looks
 * up each widget and loads the model. resetSubscriptions then calls bindViewModel. That method
 * subscribes each model stream on a computation thread and writes its values into widgets on the
 * main thread. It also subscribes each widget's events on the main thread and passes them to model
 * setters on a computation thread, collecting every Disposable in the inherited getDisposables
 * container.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvaza.caltenix.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.session.ViewVisibilityKt;
import store.PreferenceStore;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.rxview.ViewClicks;
import logging.Logger;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.widget.RxTextView;
import kotlin.text.StringsKt;

/**
 * A screen in the settings group; it overrides the base class's content-view, view-cache,
 * subscription and title hooks and uses its inherited disposables container.
 */
public final class CalteNixSettingsFragment extends SettingsGroupFragment {
    /**
     * Shared entry point for creating instances; built with null because the public Factory
     * constructor takes a marker argument that it ignores.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Widget fields stay null until onCreateContentView sets them; every reader checks for null
     * and throws Kotlin's uninitialized-property exception, so the null assignment after each such
     * check is never reached.
     */
    private TextView usernameText;
    private TextView emailText;
    private TextView organizationText;
    private Button logoutButton;
    private EditText startupDelayInput;
    private EditText portInput;
    private Switch enabledSwitch;
    private CheckBox startOnOpenCheck;
    private CheckBox startOnBootCheck;
    private Switch enhancedLocationSwitch;
    private TextView enhancedLocationMessage;
    private Switch oscarEnabledSwitch;
    /**
     * Set once in onCreateContentView and may stay null; resetSubscriptions binds only when it is
     * non-null.
     */
    private SettingsViewModel viewModel;
    /**
     * Map of views keyed by Integer; this class only creates it here and empties it in
     * clearViewCache, which onDestroyView calls.
     */
    public Map<Integer, View> viewCache7;

    /**
     * Widgets and the view model are left unset here; they are filled in by onCreateContentView.
     */
    public CalteNixSettingsFragment() {
        viewCache7 = new LinkedHashMap<>();
    }

    /**
     * Sends the field's text as typed, after debouncing, to the model; the field is filled with
     * whole seconds by formatIntervalSeconds, so the model receives seconds text, not
     * milliseconds.
     */
    private static final void saveStartupDelay(SettingsViewModel viewModel, CharSequence it) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        viewModel.setBootStartupDelay(it.toString());
    }

    /**
     * Error handler for the debounced startup-delay text stream.
     */
    private static final void logReportingIntervalError(Throwable t) {
        Logger.error(t, "Error with reporting interval");
    }

    private static final void logEmailError(Throwable it) {
        Logger.error(it, "Error getting email");
    }

    /**
     * Receives every change of the start-on-open checkbox after its initial value, including
     * changes made by showStartOnOpen from the model stream, and forwards the Boolean unchanged.
     */
    private static final void saveStartOnOpen(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        viewModel.setStartWhenOpenedPreference(enabled);
    }

    /**
     * Maps a logout-button click to the model's logout Completable; the click value itself is only
     * null-checked and not used. flatMapCompletable subscribes to each returned Completable.
     */
    private static final io.reactivex.CompletableSource performLogout(SettingsViewModel viewModel, Object it) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullParameter(it, "it");
        return viewModel.logout();
    }

    /**
     * Completion callback of the logout chain; success needs no further action here.
     */
    private static final void doNothing() {
    }

    private static final void logLogoutError(Throwable t) {
        Logger.error(t, "Error logging out");
    }

    /**
     * Receives every change of the enhanced-location switch after its initial value, including
     * those made by showEnhancedLocationEnabled, and forwards it unchanged.
     */
    private static final void saveEnhancedLocationEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        viewModel.setEnhancedLocationEnabled(enabled);
    }

    private static final void logEnhancedLocationEnabledError(Throwable t) {
        Logger.error(t, "Error with location enabled stream");
    }

    /**
     * Pairs a toggle of the Oscar switch (first) with the latest value of the model's
     * getOscarEnabled stream (second), for the filter in oscarDiffers.
     */
    private static final kotlin.Pair<Boolean, Boolean> pairOscarValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.checkNotNullParameter(switchVal, "switchVal");
        Intrinsics.checkNotNullParameter(actualVal, "actualVal");
        return new kotlin.Pair<>(switchVal, actualVal);
    }

    /**
     * True only when switch and model disagree. Example: the model emits true, showOscarEnabled
     * calls setChecked(true), and the resulting event pairs (true, true) and is dropped; a user
     * tap to off pairs (false, true) and passes.
     */
    private static final boolean oscarDiffers(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return (it.component1().booleanValue() != it.component2().booleanValue());
    }

    /**
     * Returns the switch value, which is the state the user asked for, not the model's current
     * state.
     */
    private static final Boolean oscarActual(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return it.component1();
    }

    /**
     * Stores the requested Oscar state only after oscarDiffers has let the toggle through.
     */
    private static final void saveOscarEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        viewModel.setOscarEnabled(enabled);
    }

    /**
     * Writes an organization value from the model stream into its text view; called on the main
     * thread.
     */
    private static final void showOrganization(CalteNixSettingsFragment this$0, String domain) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TextView textView = this$0.organizationText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtOrganization");
            textView = null;
        }
        textView.setText(domain);
    }

    private static final void logUsernameError(Throwable it) {
        Logger.error(it, "Error getting username");
    }

    /**
     * Fills the port field with the port as decimal text, for example 8080 becomes "8080"; runs
     * once because the stream is limited by take(1).
     */
    private static final void showPort(CalteNixSettingsFragment this$0, Integer port) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EditText editText = this$0.portInput;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtPort");
            editText = null;
        }
        editText.setText(String.valueOf(port));
    }

    private static final void logPortError(Throwable it) {
        Logger.error(it, "Error getting port");
    }

    /**
     * Shows a port validation message as the field's error; an empty message clears it with
     * setError(null). Example: "" has length 0, so hasError is false and the error is removed; any
     * non-empty text is shown as given.
     */
    private static final void showPortError(CalteNixSettingsFragment this$0, String errorMessage) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(errorMessage, "errorMessage");
        boolean hasError = true;
        // A length is never negative, so this test is true only for the empty string.
        if (errorMessage.length() <= 0) {
            hasError = false;
        }
        EditText editText = null;
        if (hasError) {
            EditText editText2 = this$0.portInput;
            if (editText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtPort");
            } else {
                editText = editText2;
            }
            editText.setError(errorMessage);
            return;
        }
        EditText editText3 = this$0.portInput;
        if (editText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtPort");
            editText3 = null;
        }
        editText3.setError(null);
    }

    /**
     * Reuses the view model kept in PreferenceStore under "CalteNixSettings", so all instances
     * of this screen share one model and its state. A new model is created and stored only when
     * none is there. If there is no stored model and the fragment has no Context yet, this returns
     * null and the screen is never bound.
     */
    private final SettingsViewModel loadViewModel() {
        // Any stored value that is not a SettingsViewModel is treated as absent and is replaced by
        // the new model below.
        Object found = PreferenceStore.INSTANCE.get("CalteNixSettings");
        SettingsViewModel settingsViewModel = found instanceof SettingsViewModel ? (SettingsViewModel) found : null;
        if (settingsViewModel != null) {
            return settingsViewModel;
        }
        Context context = getContext();
        if (context != null) {
            SettingsViewModel settingsViewModel2 = SettingsModule.instance.createSettingsViewModel(context);
            PreferenceStore.INSTANCE.put("CalteNixSettings", settingsViewModel2);
            return settingsViewModel2;
        }
        return null;
    }

    /**
     * Model streams run on a computation thread and deliver to the main thread, where the show
     * methods touch widgets. Widget streams are subscribed on the main thread, as RxBinding
     * requires, and reach the model on a computation thread. Needs the widgets from
     * onCreateContentView, or the first widget read throws.
     */
    private final void bindViewModel(SettingsViewModel viewModel) {
        // retry(3) resubscribes after each of the first three errors; a fourth error goes to
        // logUsernameStreamError. The email and organization streams below use the same retry
        // count.
        Disposable username = viewModel.getUsernameStream().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).retry(3L)
                .subscribe(value -> showUsername(this, value), t -> logUsernameStreamError(t));
        Intrinsics.checkNotNullExpressionValue(username, "viewModel.getUsernameStr\u2026      }\n                )");
        DisposableKt.addTo(username, getDisposables());
        Disposable email = viewModel.getEmailStream().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).retry(3L)
                .subscribe(value -> showEmail(this, value), t -> logEmailError(t));
        Intrinsics.checkNotNullExpressionValue(email, "viewModel.getEmailStream\u2026      }\n                )");
        DisposableKt.addTo(email, getDisposables());
        Disposable organization = viewModel.getOrganizationStream().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).retry(3L)
                .subscribe(value -> showOrganization(this, value), t -> logUsernameError(t));
        Intrinsics.checkNotNullExpressionValue(organization, "viewModel.getOrganizatio\u2026      }\n                )");
        DisposableKt.addTo(organization, getDisposables());
        // take(1) fills the port field with the first value and then completes, so later emissions
        // never overwrite what the user is typing; edits travel back through savePort below.
        Disposable port = viewModel.getPortStream().take(1L).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showPort(this, value), t -> logPortError(t));
        Intrinsics.checkNotNullExpressionValue(port, "viewModel.getPortStream(\u2026      }\n                )");
        DisposableKt.addTo(port, getDisposables());
        // No retry here, so one error ends this subscription after it is logged, until the next
        // resetSubscriptions binds again.
        Disposable portError = viewModel.getPortErrorStream().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showPortError(this, value), t -> logPortStreamError(t));
        Intrinsics.checkNotNullExpressionValue(portError, "viewModel.getPortErrorSt\u2026      }\n                )");
        DisposableKt.addTo(portError, getDisposables());
        // distinctUntilChanged calls setChecked only when the state changes; emissions true, true,
        // false call it twice.
        Disposable serviceEnabled = viewModel.getServiceEnabledStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showServiceEnabled(this, value), t -> logServiceEnabledError(t));
        Intrinsics.checkNotNullExpressionValue(serviceEnabled, "viewModel.getServiceEnab\u2026      }\n                )");
        DisposableKt.addTo(serviceEnabled, getDisposables());
        Disposable startServiceOpened = viewModel.getStartServiceWhenOpenedStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showStartOnOpen(this, value), t -> logStartServiceError(t));
        Intrinsics.checkNotNullExpressionValue(startServiceOpened, "viewModel.getStartServic\u2026      }\n                )");
        DisposableKt.addTo(startServiceOpened, getDisposables());
        Disposable startOnBoot = viewModel.getStartServiceOnBootStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showStartOnBoot(this, value), t -> logStartOnBootError(t));
        Intrinsics.checkNotNullExpressionValue(startOnBoot, "viewModel.getStartServic\u2026      }\n                )");
        DisposableKt.addTo(startOnBoot, getDisposables());
        // Only the first distinct delay is shown, for the same reason as the port field. The map
        // runs after observeOn, so the conversion to seconds happens on the main thread; 30000 ms
        // becomes "30".
        Disposable bootStartupDelay = viewModel.getCalteNixStartupDelayStream().distinctUntilChanged().take(1L).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .map(intervalMs -> formatIntervalSeconds(intervalMs))
                .subscribe(value -> showStartupDelay(this, value), t -> logServiceOnBootError(t));
        Intrinsics.checkNotNullExpressionValue(bootStartupDelay, "viewModel.getCalteNix\u2026      }\n                )");
        DisposableKt.addTo(bootStartupDelay, getDisposables());
        // The same error message twice in a row is applied once; an empty message clears the
        // error.
        Disposable delayMessage = viewModel.getStartupDelayErrorStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showStartupDelayError(this, value), t -> logServiceOnBootStreamError(t));
        Intrinsics.checkNotNullExpressionValue(delayMessage, "viewModel.getStartupDela\u2026      }\n                )");
        DisposableKt.addTo(delayMessage, getDisposables());
        Disposable isEnhancedLocationEnabled = viewModel.getIsEnhancedLocationEnabledStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showEnhancedLocationEnabled(this, value), t -> logEnhancedLocationStreamError(t));
        Intrinsics.checkNotNullExpressionValue(isEnhancedLocationEnabled, "viewModel.getIsEnhancedL\u2026      }\n                )");
        DisposableKt.addTo(isEnhancedLocationEnabled, getDisposables());
        // The message view's text and its visibility are both driven from this one stream.
        Disposable locationStatus = viewModel.getEnhancedLocationMessageStream().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showEnhancedLocationMessage(this, value), t -> logEnhancedLocationMessageError(t));
        Intrinsics.checkNotNullExpressionValue(locationStatus, "viewModel.getEnhancedLoc\u2026      }\n                )");
        DisposableKt.addTo(locationStatus, getDisposables());
        // getOscarEnabled is subscribed twice: here to drive the switch, and again in the toggle
        // chain below through withLatestFrom.
        Disposable oscarEnabled = viewModel.getOscarEnabled().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showOscarEnabled(this, value), t -> logOscarEnabledError(t));
        Intrinsics.checkNotNullExpressionValue(oscarEnabled, "viewModel.getOscarEnable\u2026      }\n                )");
        DisposableKt.addTo(oscarEnabled, getDisposables());
        EditText editText = this.portInput;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtPort");
            editText = null;
        }
        // skipInitialValue drops the value RxTextView emits on subscribe, so binding alone writes
        // nothing. After that, every edit is sent to setPort as a String, with no debounce.
        Disposable portInput = RxTextView.textChanges(editText).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread())
                .map(seq -> toStringValue(seq))
                .observeOn(Schedulers.computation())
                .subscribe(value -> savePort(viewModel, value));
        Intrinsics.checkNotNullExpressionValue(portInput, "textChanges(txtPort).ski\u2026viewModel.setPort(port) }");
        DisposableKt.addTo(portInput, getDisposables());
        // The service switch is written by showServiceEnabled and read here. withLatestFrom drops
        // toggles until the service-enabled stream has emitted at least once, then pairs each
        // toggle with that stream's latest value.
        Switch serviceSwitch = this.enabledSwitch;
        if (serviceSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchEnabled");
            serviceSwitch = null;
        }
        // Only act on toggles that differ from the current service state
        Disposable serviceSwitchValue = RxCompoundButton.checkedChanges(serviceSwitch).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(viewModel.getServiceEnabledStream().observeOn(Schedulers.computation()), (switchVal, actualVal) -> pairEnabledValues(switchVal, actualVal))
                .filter(pair -> enabledDiffers(pair))
                .map(pair -> enabledActual(pair))
                .observeOn(Schedulers.computation())
                .subscribe(value -> applyEnabled(viewModel, value));
        Intrinsics.checkNotNullExpressionValue(serviceSwitchValue, "checkedChanges(switchEna\u2026     }\n\n                }");
        DisposableKt.addTo(serviceSwitchValue, getDisposables());
        CheckBox checkBox = this.startOnBootCheck;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchStartOnBoot");
            checkBox = null;
        }
        // Same compare-and-filter pattern as the service switch, against the start-on-boot stream;
        // only toggles that differ from the model reach setStartOnBootPreference.
        Disposable startOnBootValue = RxCompoundButton.checkedChanges(checkBox).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(viewModel.getStartServiceOnBootStream().observeOn(Schedulers.computation()), (switchVal, actualVal) -> pairStartOnBootValues(switchVal, actualVal))
                .filter(pair -> startOnBootDiffers(pair))
                .map(pair -> startOnBootActual(pair))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(value -> saveStartOnBoot(viewModel, value));
        Intrinsics.checkNotNullExpressionValue(startOnBootValue, "checkedChanges(switchSta\u2026BootPreference(enabled) }");
        DisposableKt.addTo(startOnBootValue, getDisposables());
        EditText editText2 = this.startupDelayInput;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtStartupDelay");
            editText2 = null;
        }
        // debounce(400 ms) waits for a pause in typing, using RxJava's default computation
        // scheduler. Typing "1", "12", "120" with less than 400 ms between keys sends only "120".
        Disposable startupDelay = RxTextView.textChanges(editText2).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribe(seq -> saveStartupDelay(viewModel, seq), t -> logReportingIntervalError(t));
        Intrinsics.checkNotNullExpressionValue(startupDelay, "textChanges(txtStartupDe\u2026      }\n                )");
        DisposableKt.addTo(startupDelay, getDisposables());
        CheckBox checkBox2 = this.startOnOpenCheck;
        if (checkBox2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchStartOnOpen");
            checkBox2 = null;
        }
        Disposable startOnOpen = RxCompoundButton.checkedChanges(checkBox2).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(value -> saveStartOnOpen(viewModel, value));
        Intrinsics.checkNotNullExpressionValue(startOnOpen, "checkedChanges(switchSta\u2026enedPreference(enabled) }");
        DisposableKt.addTo(startOnOpen, getDisposables());
        Button button = this.logoutButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnLogout");
            button = null;
        }
        // Each click becomes a logout Completable started on a computation thread; completion is
        // ignored and an error is logged.
        Disposable logoutDisposable = ViewClicks.clicks(button).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .flatMapCompletable(click -> performLogout(viewModel, click))
                .subscribe(() -> doNothing(), t -> logLogoutError(t));
        Intrinsics.checkNotNullExpressionValue(logoutDisposable, "clicks(btnLogout)\n      \u2026                       })");
        DisposableKt.addTo(logoutDisposable, getDisposables());
        Switch locationSwitch = this.enhancedLocationSwitch;
        if (locationSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchEnhancedLocationEnabled");
            locationSwitch = null;
        }
        Disposable enhancedLocationEnabled = RxCompoundButton.checkedChanges(locationSwitch).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(value -> saveEnhancedLocationEnabled(viewModel, value), t -> logEnhancedLocationEnabledError(t));
        Intrinsics.checkNotNullExpressionValue(enhancedLocationEnabled, "checkedChanges(switchEnh\u2026      }\n                )");
        DisposableKt.addTo(enhancedLocationEnabled, getDisposables());
        Switch oscarSwitch = this.oscarEnabledSwitch;
        if (oscarSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchOscarEnabled");
            oscarSwitch = null;
        }
        // Oscar toggles use the same compare-with-model filter as the service switch; oscarDiffers
        // shows a traced example.
        Disposable oscarEnabledValue = RxCompoundButton.checkedChanges(oscarSwitch).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(viewModel.getOscarEnabled().observeOn(Schedulers.computation()), (switchVal, actualVal) -> pairOscarValues(switchVal, actualVal))
                .filter(pair -> oscarDiffers(pair))
                .map(pair -> oscarActual(pair))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .subscribe(value -> saveOscarEnabled(viewModel, value));
        Intrinsics.checkNotNullExpressionValue(oscarEnabledValue, "checkedChanges(switchOsc\u2026etOscarEnabled(enabled) }");
        DisposableKt.addTo(oscarEnabledValue, getDisposables());
    }

    /**
     * Writes the username into its text view on the main thread.
     */
    private static final void showUsername(CalteNixSettingsFragment this$0, String username) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TextView textView = this$0.usernameText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtUsername");
            textView = null;
        }
        textView.setText(username);
    }

    private static final void logPortStreamError(Throwable it) {
        Logger.error(it, "Error getting port");
    }

    /**
     * Its setChecked also emits a checked-change event; the service toggle chain drops that event
     * because it matches the model.
     */
    private static final void showServiceEnabled(CalteNixSettingsFragment this$0, Boolean running) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Switch switchView = this$0.enabledSwitch;
        if (switchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchEnabled");
            switchView = null;
        }
        Intrinsics.checkNotNullExpressionValue(running, "running");
        switchView.setChecked(running.booleanValue());
    }

    private static final void logServiceEnabledError(Throwable t) {
        Logger.error(t, "Error with service enabled stream");
    }

    /**
     * Its setChecked also emits a change that saveStartOnOpen writes back to the model with the
     * same value.
     */
    private static final void showStartOnOpen(CalteNixSettingsFragment this$0, Boolean startOnOpen) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CheckBox checkBox = this$0.startOnOpenCheck;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchStartOnOpen");
            checkBox = null;
        }
        Intrinsics.checkNotNullExpressionValue(startOnOpen, "startOnOpen");
        checkBox.setChecked(startOnOpen.booleanValue());
    }

    private static final void logStartServiceError(Throwable it) {
        Logger.error(it, "Error with start service when opened stream");
    }

    /**
     * Its setChecked event is dropped by startOnBootDiffers because it matches the model's latest
     * value.
     */
    private static final void showStartOnBoot(CalteNixSettingsFragment this$0, Boolean startOnBoot) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CheckBox checkBox = this$0.startOnBootCheck;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchStartOnBoot");
            checkBox = null;
        }
        Intrinsics.checkNotNullExpressionValue(startOnBoot, "startOnBoot");
        checkBox.setChecked(startOnBoot.booleanValue());
    }

    private static final void logStartOnBootError(Throwable it) {
        Logger.error(it, "Error with start on boot");
    }

    /**
     * Turns a delay in milliseconds into whole seconds as text; integer division drops the
     * remainder, so 90500 gives "90" and 999 gives "0".
     */
    private static final String formatIntervalSeconds(Long intervalMs) {
        Intrinsics.checkNotNullParameter(intervalMs, "intervalMs");
        return String.valueOf(intervalMs.longValue() / 1000);
    }

    /**
     * Sets the text only when it differs from what the field already shows, so an equal value does
     * not emit another text change that would be debounced and saved again.
     */
    private static final void showStartupDelay(CalteNixSettingsFragment this$0, String delay) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String str = delay.toString();
        EditText editText = this$0.startupDelayInput;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtStartupDelay");
            editText = null;
        }
        if (!Intrinsics.areEqual(editText.getText().toString(), str)) {
            EditText editText2 = this$0.startupDelayInput;
            if (editText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtStartupDelay");
                editText2 = null;
            }
            editText2.setText(str);
        }
    }

    private static final void logServiceOnBootError(Throwable t) {
        Logger.error(t, "Error with service on boot stream");
    }

    private static final void logUsernameStreamError(Throwable e) {
        Logger.error(e, "Error getting username");
    }

    /**
     * The test runs the opposite way to showPortError's: an empty message clears the error, and
     * any other text becomes the error.
     */
    private static final void showStartupDelayError(CalteNixSettingsFragment this$0, String msg) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(msg, "msg");
        boolean isEmpty = false;
        if (msg.length() == 0) {
            isEmpty = true;
        }
        EditText editText = null;
        if (isEmpty) {
            EditText editText2 = this$0.startupDelayInput;
            if (editText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtStartupDelay");
            } else {
                editText = editText2;
            }
            editText.setError(null);
            return;
        }
        EditText editText3 = this$0.startupDelayInput;
        if (editText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtStartupDelay");
        } else {
            editText = editText3;
        }
        editText.setError(msg);
    }

    private static final void logServiceOnBootStreamError(Throwable it) {
        Logger.error(it, "Error with service on boot stream");
    }

    /**
     * Its setChecked emits a change that saveEnhancedLocationEnabled forwards to the model.
     */
    private static final void showEnhancedLocationEnabled(CalteNixSettingsFragment this$0, Boolean enabled) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Switch switchView = this$0.enhancedLocationSwitch;
        if (switchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchEnhancedLocationEnabled");
            switchView = null;
        }
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        switchView.setChecked(enabled.booleanValue());
    }

    private static final void logEnhancedLocationStreamError(Throwable t) {
        Logger.error(t, "Error with enhanced location enabled stream");
    }

    /**
     * Sets the text first and then the visibility; blank means empty or whitespace only, so "   "
     * is set but the view is hidden.
     */
    private static final void showEnhancedLocationMessage(CalteNixSettingsFragment this$0, String message) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TextView textView = this$0.enhancedLocationMessage;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtEnhancedLocationMessage");
            textView = null;
        }
        textView.setText(message);
        TextView textView2 = this$0.enhancedLocationMessage;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtEnhancedLocationMessage");
            textView2 = null;
        }
        Intrinsics.checkNotNullExpressionValue(message, "message");
        // toVisibility receives true only when the message has a non-whitespace character.
        textView2.setVisibility(ViewVisibilityKt.toVisibility(!StringsKt.isBlank(message)));
    }

    private static final void logEnhancedLocationMessageError(Throwable t) {
        Logger.error(t, "Error with enhanced location message stream");
    }

    /**
     * Its setChecked event pairs equal values in the toggle chain and is dropped by oscarDiffers.
     */
    private static final void showOscarEnabled(CalteNixSettingsFragment this$0, Boolean enabled) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Switch switchView = this$0.oscarEnabledSwitch;
        if (switchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchOscarEnabled");
            switchView = null;
        }
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        switchView.setChecked(enabled.booleanValue());
    }

    private static final void logOscarEnabledError(Throwable t) {
        Logger.error(t, "Error with Oscar Enabled Switch");
    }

    /**
     * Copies the text to a String while still on the main thread, because the sequence RxTextView
     * emits belongs to the text view and changes with it.
     */
    private static final String toStringValue(CharSequence seq) {
        Intrinsics.checkNotNullParameter(seq, "seq");
        return seq.toString();
    }

    /**
     * Every edit reaches setPort, including an empty field; port errors come back separately
     * through getPortErrorStream and showPortError.
     */
    private static final void savePort(SettingsViewModel viewModel, String port) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(port, "port");
        viewModel.setPort(port);
    }

    /**
     * Writes the email value into its text view on the main thread.
     */
    private static final void showEmail(CalteNixSettingsFragment this$0, String email) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TextView textView = this$0.emailText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtEmail");
            textView = null;
        }
        textView.setText(email);
    }

    /**
     * Switch value first, latest model value second; enabledDiffers then keeps only disagreements.
     */
    private static final kotlin.Pair<Boolean, Boolean> pairEnabledValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.checkNotNullParameter(switchVal, "switchVal");
        Intrinsics.checkNotNullParameter(actualVal, "actualVal");
        return new kotlin.Pair<>(switchVal, actualVal);
    }

    private static final boolean enabledDiffers(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return (it.component1().booleanValue() != it.component2().booleanValue());
    }

    /**
     * Returns the switch value; applyEnabled maps true to startService and false to stopService.
     */
    private static final Boolean enabledActual(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return it.component1();
    }

    /**
     * Example: the service is running, so the model emits true, and the user turns the switch off;
     * the pair (false, true) passes the filter and false leads to stopService.
     */
    private static final void applyEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        if (enabled.booleanValue()) {
            viewModel.startService();
        } else {
            viewModel.stopService();
        }
    }

    /**
     * Switch value first, latest start-on-boot value second, for startOnBootDiffers.
     */
    private static final kotlin.Pair<Boolean, Boolean> pairStartOnBootValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.checkNotNullParameter(switchVal, "switchVal");
        Intrinsics.checkNotNullParameter(actualVal, "actualVal");
        return new kotlin.Pair<>(switchVal, actualVal);
    }

    private static final boolean startOnBootDiffers(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return (it.component1().booleanValue() != it.component2().booleanValue());
    }

    private static final Boolean startOnBootActual(kotlin.Pair<Boolean, Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "<name for destructuring parameter 0>");
        return it.component1();
    }

    /**
     * Reached only for toggles that differ from the model's latest start-on-boot value.
     */
    private static final void saveStartOnBoot(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullExpressionValue(enabled, "enabled");
        viewModel.setStartOnBootPreference(enabled);
    }

    /**
     * Empties the view cache after the base class has handled view destruction; widget fields keep
     * their references until the next onCreateContentView replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Creates new fragments with no arguments; it holds no state.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Public constructor whose marker argument is ignored; it only delegates to the private
         * one, and it is how the static factory field is built.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CalteNixSettingsFragment create() {
            return new CalteNixSettingsFragment();
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache7.clear();
    }

    /**
     * Inflates without attaching to the container, then resolves each widget by id. A missing id
     * fails the not-null check, and a view of another type fails the cast.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_caltenix_settings, container, false);
        View inflate = view.findViewById(R.id.txtUsername);
        Intrinsics.checkNotNullExpressionValue(inflate, "view.findViewById(R.id.txtUsername)");
        this.usernameText = (TextView) inflate;
        View inflate2 = view.findViewById(R.id.txtEmail);
        Intrinsics.checkNotNullExpressionValue(inflate2, "view.findViewById(R.id.txtEmail)");
        this.emailText = (TextView) inflate2;
        View inflate3 = view.findViewById(R.id.txtOrganization);
        Intrinsics.checkNotNullExpressionValue(inflate3, "view.findViewById(R.id.txtOrganization)");
        this.organizationText = (TextView) inflate3;
        View inflate4 = view.findViewById(R.id.btnLogout);
        Intrinsics.checkNotNullExpressionValue(inflate4, "view.findViewById(R.id.btnLogout)");
        this.logoutButton = (Button) inflate4;
        View inflate5 = view.findViewById(R.id.txtServiceStartDelay);
        Intrinsics.checkNotNullExpressionValue(inflate5, "view.findViewById(R.id.txtServiceStartDelay)");
        this.startupDelayInput = (EditText) inflate5;
        View inflate6 = view.findViewById(R.id.txtPortNumber);
        Intrinsics.checkNotNullExpressionValue(inflate6, "view.findViewById(R.id.txtPortNumber)");
        this.portInput = (EditText) inflate6;
        View inflate7 = view.findViewById(R.id.switchEnabled);
        Intrinsics.checkNotNullExpressionValue(inflate7, "view.findViewById(R.id.switchEnabled)");
        this.enabledSwitch = (Switch) inflate7;
        View inflate8 = view.findViewById(R.id.switchStartOnOpen);
        Intrinsics.checkNotNullExpressionValue(inflate8, "view.findViewById(R.id.switchStartOnOpen)");
        this.startOnOpenCheck = (CheckBox) inflate8;
        View inflate9 = view.findViewById(R.id.switchStartOnBoot);
        Intrinsics.checkNotNullExpressionValue(inflate9, "view.findViewById(R.id.switchStartOnBoot)");
        this.startOnBootCheck = (CheckBox) inflate9;
        View inflate10 = view.findViewById(R.id.switchEnhancedLocationEnabled);
        Intrinsics.checkNotNullExpressionValue(inflate10, "view.findViewById(R.id.s\u2026hEnhancedLocationEnabled)");
        this.enhancedLocationSwitch = (Switch) inflate10;
        View inflate11 = view.findViewById(R.id.textViewEnhancedLocationMessage);
        Intrinsics.checkNotNullExpressionValue(inflate11, "view.findViewById(R.id.t\u2026wEnhancedLocationMessage)");
        this.enhancedLocationMessage = (TextView) inflate11;
        View inflate12 = view.findViewById(R.id.switchOscarEnabled);
        Intrinsics.checkNotNullExpressionValue(inflate12, "view.findViewById(R.id.switchOscarEnabled)");
        this.oscarEnabledSwitch = (Switch) inflate12;
        // Loaded here but bound only in resetSubscriptions, which skips binding while it is null,
        // as when loadViewModel found no stored model and no Context.
        this.viewModel = loadViewModel();
        return view;
    }

    /**
     * Calls the base class first and then binds. Before onCreateContentView has run, viewModel is
     * null, so nothing is bound and no widget is read.
     */
    @Override
    public void resetSubscriptions() {
        super.resetSubscriptions();
        SettingsViewModel settingsViewModel = this.viewModel;
        if (settingsViewModel != null) {
            bindViewModel(settingsViewModel);
        }
    }

    /**
     * String resource id used as this settings group's title.
     */
    @Override
    public Integer getTitleRes() {
        return Integer.valueOf(
                R.string.string_settings_group_title_caltenix);
    }
}
