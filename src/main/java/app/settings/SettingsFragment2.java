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
import e4.PreferenceStore;
import e5.Schedulers;
import k4.AndroidSchedulers;
import l3.DisposableExtensions;
import l4.Disposable;
import s5.DefaultConstructorMarker;
import s5.Intrinsics;
import app.rxview.RxView;
import t6.Logger;
import u2.RxCompoundButton;
import u2.RxTextView;
import y5.StringsKt;

/**
 * Settings screen that shows account details, the service port and startup delay, and the service,
 * start-on-open, start-on-boot, enhanced-location and Oscar toggles. It mirrors values from a
 * shared SettingsViewModel into its views and writes user edits back.
 */
public final class SettingsFragment2 extends SettingsGroupFragment {
    public static final Factory factory = new Factory(null);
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
    private SettingsViewModel viewModel;
    public Map<Integer, View> viewCache7;

    public SettingsFragment2() {
        viewCache7 = new LinkedHashMap<>();
    }

    /**
     * Passes the raw text. The view model owns parsing and reporting errors.
     */
    private static final void saveStartupDelay(SettingsViewModel viewModel, CharSequence it) {
        Intrinsics.e(viewModel, "$viewModel");
        viewModel.setBootStartupDelay(it.toString());
    }

    /**
     * Logged under "reporting interval", but it handles startup-delay input errors.
     */
    private static final void logReportingIntervalError(Throwable t) {
        Logger.error(t, "Error with reporting interval");
    }

    private static final void logEmailError(Throwable it) {
        Logger.error(it, "Error getting email");
    }

    private static final void saveStartOnOpen(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(enabled, "enabled");
        viewModel.setStartWhenOpenedPreference(enabled);
    }

    private static final h4.e_2 performLogout(SettingsViewModel viewModel, Object it) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.e(it, "it");
        return viewModel.logout();
    }

    private static final void doNothing() {
    }

    private static final void logLogoutError(Throwable t) {
        Logger.error(t, "Error logging out");
    }

    private static final void saveEnhancedLocationEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(enabled, "enabled");
        viewModel.setEnhancedLocationEnabled(enabled);
    }

    private static final void logEnhancedLocationEnabledError(Throwable t) {
        Logger.error(t, "Error with location enabled stream");
    }

    /**
     * Builds (switch value, model value) for the Oscar filter.
     */
    private static final g5.Pair<Boolean, Boolean> pairOscarValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.e(switchVal, "switchVal");
        Intrinsics.e(actualVal, "actualVal");
        return new g5.Pair<>(switchVal, actualVal);
    }

    private static final boolean oscarDiffers(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return (it.a().booleanValue() != it.b().booleanValue());
    }

    /**
     * Returns the switch value, the first element of the pair.
     */
    private static final Boolean oscarActual(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return it.a();
    }

    private static final void saveOscarEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(enabled, "enabled");
        viewModel.setOscarEnabled(enabled);
    }

    private static final void showOrganization(SettingsFragment2 this$0, String domain) {
        Intrinsics.e(this$0, "this$0");
        TextView textView = this$0.organizationText;
        if (textView == null) {
            Intrinsics.o("txtOrganization");
            textView = null;
        }
        textView.setText(domain);
    }

    private static final void logUsernameError(Throwable it) {
        Logger.error(it, "Error getting username");
    }

    /**
     * The port is written as decimal text. A null Integer would show as "null".
     */
    private static final void showPort(SettingsFragment2 this$0, Integer port) {
        Intrinsics.e(this$0, "this$0");
        EditText editText = this$0.portInput;
        if (editText == null) {
            Intrinsics.o("txtPort");
            editText = null;
        }
        editText.setText(String.valueOf(port));
    }

    private static final void logPortError(Throwable it) {
        Logger.error(it, "Error getting port");
    }

    /**
     * An empty message clears the field error, and any other message is shown as the error on the
     * port field.
     */
    private static final void showPortError(SettingsFragment2 this$0, String errorMessage) {
        Intrinsics.e(this$0, "this$0");
        Intrinsics.d(errorMessage, "errorMessage");
        boolean hasError = true;
        if (errorMessage.length() <= 0) {
            hasError = false;
        }
        EditText editText = null;
        if (hasError) {
            EditText editText2 = this$0.portInput;
            if (editText2 == null) {
                Intrinsics.o("txtPort");
            } else {
                editText = editText2;
            }
            editText.setError(errorMessage);
            return;
        }
        EditText editText3 = this$0.portInput;
        if (editText3 == null) {
            Intrinsics.o("txtPort");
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
     * Every view field is dereferenced here, so this must run only after onCreateContentView has
     * assigned them. Each subscription is added to getDisposables() so all of them are released
     * together with the fragment's other subscriptions.
     */
    private final void bindViewModel(SettingsViewModel viewModel) {
        Disposable username = viewModel.getUsernameStream().A0(Schedulers.a()).g0(AndroidSchedulers.a()).m0(3L)
                .x0(value -> showUsername(this, value), t -> logUsernameStreamError(t));
        Intrinsics.d(username, "viewModel.getUsernameStr\u2026      }\n                )");
        DisposableExtensions.addTo(username, getDisposables());
        Disposable email = viewModel.getEmailStream().A0(Schedulers.a()).g0(AndroidSchedulers.a()).m0(3L)
                .x0(value -> showEmail(this, value), t -> logEmailError(t));
        Intrinsics.d(email, "viewModel.getEmailStream\u2026      }\n                )");
        DisposableExtensions.addTo(email, getDisposables());
        Disposable organization = viewModel.getOrganizationStream().A0(Schedulers.a()).g0(AndroidSchedulers.a()).m0(3L)
                .x0(value -> showOrganization(this, value), t -> logUsernameError(t));
        Intrinsics.d(organization, "viewModel.getOrganizatio\u2026      }\n                )");
        DisposableExtensions.addTo(organization, getDisposables());
        Disposable port = viewModel.getPortStream().D0(1L).A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showPort(this, value), t -> logPortError(t));
        Intrinsics.d(port, "viewModel.getPortStream(\u2026      }\n                )");
        DisposableExtensions.addTo(port, getDisposables());
        Disposable portError = viewModel.getPortErrorStream().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showPortError(this, value), t -> logPortStreamError(t));
        Intrinsics.d(portError, "viewModel.getPortErrorSt\u2026      }\n                )");
        DisposableExtensions.addTo(portError, getDisposables());
        Disposable canStart = viewModel.getServiceEnabledStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showServiceEnabled(this, value), t -> logServiceEnabledError(t));
        Intrinsics.d(canStart, "viewModel.getServiceEnab\u2026      }\n                )");
        DisposableExtensions.addTo(canStart, getDisposables());
        Disposable startServiceOpened = viewModel.getStartServiceWhenOpenedStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showStartOnOpen(this, value), t -> logStartServiceError(t));
        Intrinsics.d(startServiceOpened, "viewModel.getStartServic\u2026      }\n                )");
        DisposableExtensions.addTo(startServiceOpened, getDisposables());
        Disposable startOnBoot = viewModel.getStartServiceOnBootStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showStartOnBoot(this, value), t -> logStartOnBootError(t));
        Intrinsics.d(startOnBoot, "viewModel.getStartServic\u2026      }\n                )");
        DisposableExtensions.addTo(startOnBoot, getDisposables());
        // The delay arrives in milliseconds and is shown in whole seconds.
        Disposable bootStartupDelay = viewModel.getCalteNixStartupDelayStream().y().D0(1L).A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .d0(intervalMs -> formatIntervalSeconds(intervalMs))
                .x0(value -> showStartupDelay(this, value), t -> logServiceOnBootError(t));
        Intrinsics.d(bootStartupDelay, "viewModel.getCalteNix\u2026      }\n                )");
        DisposableExtensions.addTo(bootStartupDelay, getDisposables());
        Disposable delayMessage = viewModel.getStartupDelayErrorStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showStartupDelayError(this, value), t -> logServiceOnBootStreamError(t));
        Intrinsics.d(delayMessage, "viewModel.getStartupDela\u2026      }\n                )");
        DisposableExtensions.addTo(delayMessage, getDisposables());
        Disposable isEnhancedLocationEnabled = viewModel.getIsEnhancedLocationEnabledStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showEnhancedLocationEnabled(this, value), t -> logEnhancedLocationStreamError(t));
        Intrinsics.d(isEnhancedLocationEnabled, "viewModel.getIsEnhancedL\u2026      }\n                )");
        DisposableExtensions.addTo(isEnhancedLocationEnabled, getDisposables());
        Disposable locationStatus = viewModel.getEnhancedLocationMessageStream().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showEnhancedLocationMessage(this, value), t -> logEnhancedLocationMessageError(t));
        Intrinsics.d(locationStatus, "viewModel.getEnhancedLoc\u2026      }\n                )");
        DisposableExtensions.addTo(locationStatus, getDisposables());
        Disposable oscarEnabled = viewModel.getOscarEnabled().y().A0(Schedulers.a()).g0(AndroidSchedulers.a())
                .x0(value -> showOscarEnabled(this, value), t -> logOscarEnabledError(t));
        Intrinsics.d(oscarEnabled, "viewModel.getOscarEnable\u2026      }\n                )");
        DisposableExtensions.addTo(oscarEnabled, getDisposables());
        EditText editText = this.portInput;
        if (editText == null) {
            Intrinsics.o("txtPort");
            editText = null;
        }
        Disposable portInput = RxTextView.textChanges(editText).N0().A0(AndroidSchedulers.a())
                .d0(seq -> toStringValue(seq))
                .g0(Schedulers.a())
                .w0(value -> savePort(viewModel, value));
        Intrinsics.d(portInput, "textChanges(txtPort).ski\u2026viewModel.setPort(port) }");
        DisposableExtensions.addTo(portInput, getDisposables());
        Switch serviceSwitch = this.enabledSwitch;
        if (serviceSwitch == null) {
            Intrinsics.o("switchEnabled");
            serviceSwitch = null;
        }
        // Only act on toggles that differ from the current service state
        Disposable canStartValue = RxCompoundButton.checkedChanges(serviceSwitch).N0().A0(AndroidSchedulers.a())
                .J0(viewModel.getServiceEnabledStream().g0(Schedulers.a()), (switchVal, actualVal) -> pairEnabledValues(switchVal, actualVal))
                .L(pair -> enabledDiffers(pair))
                .d0(pair -> enabledActual(pair))
                .g0(Schedulers.a())
                .w0(value -> applyEnabled(viewModel, value));
        Intrinsics.d(canStartValue, "checkedChanges(switchEna\u2026     }\n\n                }");
        DisposableExtensions.addTo(canStartValue, getDisposables());
        CheckBox checkBox = this.startOnBootCheck;
        if (checkBox == null) {
            Intrinsics.o("switchStartOnBoot");
            checkBox = null;
        }
        // Same differs-from-current filter as the service switch. Without it, showStartOnBoot
        // setting the checkbox would write the same preference straight back.
        Disposable startOnBootValue = RxCompoundButton.checkedChanges(checkBox).N0().A0(AndroidSchedulers.a())
                .J0(viewModel.getStartServiceOnBootStream().g0(Schedulers.a()), (switchVal, actualVal) -> pairStartOnBootValues(switchVal, actualVal))
                .L(pair -> startOnBootDiffers(pair))
                .d0(pair -> startOnBootActual(pair))
                .A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .w0(value -> saveStartOnBoot(viewModel, value));
        Intrinsics.d(startOnBootValue, "checkedChanges(switchSta\u2026BootPreference(enabled) }");
        DisposableExtensions.addTo(startOnBootValue, getDisposables());
        EditText editText2 = this.startupDelayInput;
        if (editText2 == null) {
            Intrinsics.o("txtStartupDelay");
            editText2 = null;
        }
        // This delay stage means typing several characters saves only once the edits pause for 400
        // ms, instead of once per keystroke. The raw text is passed on, and parsing and validation
        // are left to the view model, whose error stream drives showStartupDelayError.
        Disposable startupDelay = RxTextView.textChanges(editText2).N0().A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .w(400L, TimeUnit.MILLISECONDS)
                .x0(seq -> saveStartupDelay(viewModel, seq), t -> logReportingIntervalError(t));
        Intrinsics.d(startupDelay, "textChanges(txtStartupDe\u2026      }\n                )");
        DisposableExtensions.addTo(startupDelay, getDisposables());
        CheckBox checkBox2 = this.startOnOpenCheck;
        if (checkBox2 == null) {
            Intrinsics.o("switchStartOnOpen");
            checkBox2 = null;
        }
        // Unlike the other toggles, this one is not compared against the model's current value.
        // Every user change is saved, including a change caused by showStartOnOpen setting the
        // checkbox.
        Disposable startOnOpen = RxCompoundButton.checkedChanges(checkBox2).N0().A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .w0(value -> saveStartOnOpen(viewModel, value));
        Intrinsics.d(startOnOpen, "checkedChanges(switchSta\u2026enedPreference(enabled) }");
        DisposableExtensions.addTo(startOnOpen, getDisposables());
        Button button = this.logoutButton;
        if (button == null) {
            Intrinsics.o("btnLogout");
            button = null;
        }
        // Each click calls the view model's logout. Failures are only logged, and completion has
        // no effect on the UI.
        Disposable logoutDisposable = RxView.clicks(button).A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .Q(click -> performLogout(viewModel, click))
                .m(() -> doNothing(), t -> logLogoutError(t));
        Intrinsics.d(logoutDisposable, "clicks(btnLogout)\n      \u2026                       })");
        DisposableExtensions.addTo(logoutDisposable, getDisposables());
        Switch locationSwitch = this.enhancedLocationSwitch;
        if (locationSwitch == null) {
            Intrinsics.o("switchEnhancedLocationEnabled");
            locationSwitch = null;
        }
        // Also not compared with the model's value. A value shown by showEnhancedLocationEnabled
        // can be written back to setEnhancedLocationEnabled.
        Disposable enhancedLocationEnabled = RxCompoundButton.checkedChanges(locationSwitch).N0().A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .x0(value -> saveEnhancedLocationEnabled(viewModel, value), t -> logEnhancedLocationEnabledError(t));
        Intrinsics.d(enhancedLocationEnabled, "checkedChanges(switchEnh\u2026      }\n                )");
        DisposableExtensions.addTo(enhancedLocationEnabled, getDisposables());
        Switch oscarSwitch = this.oscarEnabledSwitch;
        if (oscarSwitch == null) {
            Intrinsics.o("switchOscarEnabled");
            oscarSwitch = null;
        }
        // Same differs-from-current filter as the service switch. It keeps showOscarEnabled from
        // re-saving the value it just displayed.
        Disposable oscarEnabledValue = RxCompoundButton.checkedChanges(oscarSwitch).N0().A0(AndroidSchedulers.a())
                .J0(viewModel.getOscarEnabled().g0(Schedulers.a()), (switchVal, actualVal) -> pairOscarValues(switchVal, actualVal))
                .L(pair -> oscarDiffers(pair))
                .d0(pair -> oscarActual(pair))
                .A0(AndroidSchedulers.a()).g0(Schedulers.a())
                .w0(value -> saveOscarEnabled(viewModel, value));
        Intrinsics.d(oscarEnabledValue, "checkedChanges(switchOsc\u2026etOscarEnabled(enabled) }");
        DisposableExtensions.addTo(oscarEnabledValue, getDisposables());
    }

    private static final void showUsername(SettingsFragment2 this$0, String username) {
        Intrinsics.e(this$0, "this$0");
        TextView textView = this$0.usernameText;
        if (textView == null) {
            Intrinsics.o("txtUsername");
            textView = null;
        }
        textView.setText(username);
    }

    private static final void logPortStreamError(Throwable it) {
        Logger.error(it, "Error getting port");
    }

    private static final void showServiceEnabled(SettingsFragment2 this$0, Boolean running) {
        Intrinsics.e(this$0, "this$0");
        Switch switchView = this$0.enabledSwitch;
        if (switchView == null) {
            Intrinsics.o("switchEnabled");
            switchView = null;
        }
        Intrinsics.d(running, "running");
        switchView.setChecked(running.booleanValue());
    }

    private static final void logServiceEnabledError(Throwable t) {
        Logger.error(t, "Error with service enabled stream");
    }

    private static final void showStartOnOpen(SettingsFragment2 this$0, Boolean startOnOpen) {
        Intrinsics.e(this$0, "this$0");
        CheckBox checkBox = this$0.startOnOpenCheck;
        if (checkBox == null) {
            Intrinsics.o("switchStartOnOpen");
            checkBox = null;
        }
        Intrinsics.d(startOnOpen, "startOnOpen");
        checkBox.setChecked(startOnOpen.booleanValue());
    }

    private static final void logStartServiceError(Throwable it) {
        Logger.error(it, "Error with start service when opened stream");
    }

    private static final void showStartOnBoot(SettingsFragment2 this$0, Boolean startOnBoot) {
        Intrinsics.e(this$0, "this$0");
        CheckBox checkBox = this$0.startOnBootCheck;
        if (checkBox == null) {
            Intrinsics.o("switchStartOnBoot");
            checkBox = null;
        }
        Intrinsics.d(startOnBoot, "startOnBoot");
        checkBox.setChecked(startOnBoot.booleanValue());
    }

    private static final void logStartOnBootError(Throwable it) {
        Logger.error(it, "Error with start on boot");
    }

    /**
     * Integer division truncates toward zero. For example, 1500 becomes "1", 999 becomes "0" and
     * 60000 becomes "60".
     */
    private static final String formatIntervalSeconds(Long intervalMs) {
        Intrinsics.e(intervalMs, "intervalMs");
        return String.valueOf(intervalMs.longValue() / 1000);
    }

    /**
     * The text is replaced only when it differs. Calling setText on an EditText raises a text
     * change even when the text is equal. That event would reach the startup-delay input stream,
     * be saved back, and could also move the cursor while the user is typing.
     */
    private static final void showStartupDelay(SettingsFragment2 this$0, String delay) {
        Intrinsics.e(this$0, "this$0");
        String str = delay.toString();
        EditText editText = this$0.startupDelayInput;
        if (editText == null) {
            Intrinsics.o("txtStartupDelay");
            editText = null;
        }
        if (!Intrinsics.a(editText.getText().toString(), str)) {
            EditText editText2 = this$0.startupDelayInput;
            if (editText2 == null) {
                Intrinsics.o("txtStartupDelay");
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
     * This works like showPortError: an empty message clears the error, and any other text is
     * shown on the startup-delay field.
     */
    private static final void showStartupDelayError(SettingsFragment2 this$0, String msg) {
        Intrinsics.e(this$0, "this$0");
        Intrinsics.d(msg, "msg");
        boolean isEmpty = false;
        if (msg.length() == 0) {
            isEmpty = true;
        }
        EditText editText = null;
        if (isEmpty) {
            EditText editText2 = this$0.startupDelayInput;
            if (editText2 == null) {
                Intrinsics.o("txtStartupDelay");
            } else {
                editText = editText2;
            }
            editText.setError(null);
            return;
        }
        EditText editText3 = this$0.startupDelayInput;
        if (editText3 == null) {
            Intrinsics.o("txtStartupDelay");
        } else {
            editText = editText3;
        }
        editText.setError(msg);
    }

    private static final void logServiceOnBootStreamError(Throwable it) {
        Logger.error(it, "Error with service on boot stream");
    }

    private static final void showEnhancedLocationEnabled(SettingsFragment2 this$0, Boolean enabled) {
        Intrinsics.e(this$0, "this$0");
        Switch switchView = this$0.enhancedLocationSwitch;
        if (switchView == null) {
            Intrinsics.o("switchEnhancedLocationEnabled");
            switchView = null;
        }
        Intrinsics.d(enabled, "enabled");
        switchView.setChecked(enabled.booleanValue());
    }

    private static final void logEnhancedLocationStreamError(Throwable t) {
        Logger.error(t, "Error with enhanced location enabled stream");
    }

    /**
     * The message text is always set. Visibility is then derived from the message content, so the
     * label can be hidden while it still holds text.
     */
    private static final void showEnhancedLocationMessage(SettingsFragment2 this$0, String message) {
        Intrinsics.e(this$0, "this$0");
        TextView textView = this$0.enhancedLocationMessage;
        if (textView == null) {
            Intrinsics.o("txtEnhancedLocationMessage");
            textView = null;
        }
        textView.setText(message);
        TextView textView2 = this$0.enhancedLocationMessage;
        if (textView2 == null) {
            Intrinsics.o("txtEnhancedLocationMessage");
            textView2 = null;
        }
        Intrinsics.d(message, "message");
        textView2.setVisibility(ViewVisibilityKt.toVisibility(!StringsKt.g(message)));
    }

    private static final void logEnhancedLocationMessageError(Throwable t) {
        Logger.error(t, "Error with enhanced location message stream");
    }

    private static final void showOscarEnabled(SettingsFragment2 this$0, Boolean enabled) {
        Intrinsics.e(this$0, "this$0");
        Switch switchView = this$0.oscarEnabledSwitch;
        if (switchView == null) {
            Intrinsics.o("switchOscarEnabled");
            switchView = null;
        }
        Intrinsics.d(enabled, "enabled");
        switchView.setChecked(enabled.booleanValue());
    }

    private static final void logOscarEnabledError(Throwable t) {
        Logger.error(t, "Error with Oscar Enabled Switch");
    }

    /**
     * Converts the port text to a String so the view model receives a fixed value rather than the
     * live editable buffer.
     */
    private static final String toStringValue(CharSequence seq) {
        Intrinsics.e(seq, "seq");
        return seq.toString();
    }

    /**
     * The raw port text is passed on unvalidated. Problems come back through the port error
     * stream.
     */
    private static final void savePort(SettingsViewModel viewModel, String port) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(port, "port");
        viewModel.setPort(port);
    }

    private static final void showEmail(SettingsFragment2 this$0, String email) {
        Intrinsics.e(this$0, "this$0");
        TextView textView = this$0.emailText;
        if (textView == null) {
            Intrinsics.o("txtEmail");
            textView = null;
        }
        textView.setText(email);
    }

    /**
     * Builds (switch value, model value) for the service switch filter.
     */
    private static final g5.Pair<Boolean, Boolean> pairEnabledValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.e(switchVal, "switchVal");
        Intrinsics.e(actualVal, "actualVal");
        return new g5.Pair<>(switchVal, actualVal);
    }

    /**
     * True only when the user's toggle disagrees with the current service state.
     */
    private static final boolean enabledDiffers(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return (it.a().booleanValue() != it.b().booleanValue());
    }

    /**
     * Returns the first element, which is the switch value the user chose, not the model's value.
     */
    private static final Boolean enabledActual(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return it.a();
    }

    /**
     * true starts the service and false stops it. The call runs on whichever thread delivers the
     * filtered toggle.
     */
    private static final void applyEnabled(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(enabled, "enabled");
        if (enabled.booleanValue()) {
            viewModel.startService();
        } else {
            viewModel.stopService();
        }
    }

    /**
     * Builds (checkbox value, stored preference) for the start-on-boot filter.
     */
    private static final g5.Pair<Boolean, Boolean> pairStartOnBootValues(Boolean switchVal, Boolean actualVal) {
        Intrinsics.e(switchVal, "switchVal");
        Intrinsics.e(actualVal, "actualVal");
        return new g5.Pair<>(switchVal, actualVal);
    }

    private static final boolean startOnBootDiffers(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return (it.a().booleanValue() != it.b().booleanValue());
    }

    /**
     * Returns the checkbox value, the first element of the pair.
     */
    private static final Boolean startOnBootActual(g5.Pair<Boolean, Boolean> it) {
        Intrinsics.e(it, "<name for destructuring parameter 0>");
        return it.a();
    }

    private static final void saveStartOnBoot(SettingsViewModel viewModel, Boolean enabled) {
        Intrinsics.e(viewModel, "$viewModel");
        Intrinsics.d(enabled, "enabled");
        viewModel.setStartOnBootPreference(enabled);
    }

    /**
     * Clears the view cache so it holds no views from the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Creates instances of this screen. The public constructor only delegates to the private
     * no-argument one.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SettingsFragment2 create() {
            return new SettingsFragment2();
        }
    }

    /**
     * Called from onDestroyView. Empties the cache of looked-up views.
     */
    @Override
    public void clearViewCache() {
        this.viewCache7.clear();
    }

    /**
     * Looks up every view the screen binds and stores it in a field. The view model is loaded
     * last, after all the views exist.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.e(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_caltenix_settings, container, false);
        View inflate = view.findViewById(R.id.txtUsername);
        Intrinsics.d(inflate, "view.findViewById(R.id.txtUsername)");
        this.usernameText = (TextView) inflate;
        View inflate2 = view.findViewById(R.id.txtEmail);
        Intrinsics.d(inflate2, "view.findViewById(R.id.txtEmail)");
        this.emailText = (TextView) inflate2;
        View inflate3 = view.findViewById(R.id.txtOrganization);
        Intrinsics.d(inflate3, "view.findViewById(R.id.txtOrganization)");
        this.organizationText = (TextView) inflate3;
        View inflate4 = view.findViewById(R.id.btnLogout);
        Intrinsics.d(inflate4, "view.findViewById(R.id.btnLogout)");
        this.logoutButton = (Button) inflate4;
        View inflate5 = view.findViewById(R.id.txtServiceStartDelay);
        Intrinsics.d(inflate5, "view.findViewById(R.id.txtServiceStartDelay)");
        this.startupDelayInput = (EditText) inflate5;
        View inflate6 = view.findViewById(R.id.txtPortNumber);
        Intrinsics.d(inflate6, "view.findViewById(R.id.txtPortNumber)");
        this.portInput = (EditText) inflate6;
        View inflate7 = view.findViewById(R.id.switchEnabled);
        Intrinsics.d(inflate7, "view.findViewById(R.id.switchEnabled)");
        this.enabledSwitch = (Switch) inflate7;
        View inflate8 = view.findViewById(R.id.switchStartOnOpen);
        Intrinsics.d(inflate8, "view.findViewById(R.id.switchStartOnOpen)");
        this.startOnOpenCheck = (CheckBox) inflate8;
        View inflate9 = view.findViewById(R.id.switchStartOnBoot);
        Intrinsics.d(inflate9, "view.findViewById(R.id.switchStartOnBoot)");
        this.startOnBootCheck = (CheckBox) inflate9;
        View inflate10 = view.findViewById(R.id.switchEnhancedLocationEnabled);
        Intrinsics.d(inflate10, "view.findViewById(R.id.s\u2026hEnhancedLocationEnabled)");
        this.enhancedLocationSwitch = (Switch) inflate10;
        View inflate11 = view.findViewById(R.id.textViewEnhancedLocationMessage);
        Intrinsics.d(inflate11, "view.findViewById(R.id.t\u2026wEnhancedLocationMessage)");
        this.enhancedLocationMessage = (TextView) inflate11;
        View inflate12 = view.findViewById(R.id.switchOscarEnabled);
        Intrinsics.d(inflate12, "view.findViewById(R.id.switchOscarEnabled)");
        this.oscarEnabledSwitch = (Switch) inflate12;
        this.viewModel = loadViewModel();
        return view;
    }

    /**
     * Subscriptions are rebuilt only when a view model was found. With a null model the views stay
     * at their layout defaults and user edits are never saved.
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
     * Title shown for this settings group.
     */
    @Override
    public Integer getTitleRes() {
        return Integer.valueOf(
                R.string.string_settings_group_title_caltenix);
    }
}
