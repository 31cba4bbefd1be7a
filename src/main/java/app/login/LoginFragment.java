/*
 * Runs a login screen that moves data both ways between its views and a LoginViewModel with
 * RxJava. The view model is cached in PreferenceStore under the key "LoginFragment", so a new
 * fragment instance reuses it. Streams from the view model are subscribed on IoScheduler and
 * delivered on the Android main thread, where they fill the fields, show errors and set progress
 * bars and buttons. User input (text changes, the Enter key and button clicks) flows the other
 * way, and the sign-in and OTP actions block on newThread workers with blockingGet. A ViewSwitcher
 * moves between the credential form and OTP entry, following whether the view model has an OTP
 * callback URL. All subscriptions share one CompositeDisposable, which bindViewModel replaces and
 * onDestroy disposes.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvaza.caltenix.R;

import h3.DeviceAuthorizationFragment;
import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.model.AuthMethod;
import app.rxview.ViewClicks;
import com.jakewharton.rxbinding2.widget.RxTextView;
import scheduling.IoScheduler;
import app.session.SettingsReset;
import store.PreferenceStore;
import util.FormUtils;
import util.KeyEvents;

/**
 * Every view field is assigned in onCreateView, so each handler below relies on onCreateView
 * having run before any stream emits.
 */
public final class LoginFragment extends Fragment {

    /**
     * A fresh instance replaces this on each bind, because RxJava's CompositeDisposable disposes
     * anything added to it once it has itself been disposed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private EditText usernameField;
    private EditText passwordField;
    private EditText domainField;

    private TextView errorText;

    private Button loginButton;

    private Button signInMethodButton;

    private ProgressBar loggingInProgress;
    private ProgressBar otpProgress;

    private TextView urlText;
    private TextView versionText;
    /**
     * Stays null when onCreateView runs with no Context and no cached model; no streams are bound
     * in that case.
     */
    private LoginViewModel viewModel;

    /**
     * Child index 1 is the OTP state: onOtpRequiredChanged maps a true OTP flag to 1 and hides the
     * sign-in method button there.
     */
    private ViewSwitcher contentSwitcher;

    //OTP Backing views
    private Button verifyOtpButton;
    private Button cancelOtpButton;
    private Button resendOtpButton;

    private TextView otpCodeField;

    // Cache of looked-up views, cleared in onDestroyView
    public Map<Integer, View> viewCache;

    //region Init
    public static final LoginFragment.Companion companion = new LoginFragment.Companion((DefaultConstructorMarker)null);

    public LoginFragment() {
        super();
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Old subscriptions are dropped first, so binding again does not leave a second set of
     * handlers writing to the views or the view model.
     */
    private void bindViewModel(LoginViewModel viewModel) {
        clearSubscriptions();
        // The previous composite was disposed by clearSubscriptions, and adds to it would be
        // disposed at once, so a new one is needed before any add.
        this.disposables = new CompositeDisposable();
        //Setup observers
        observeViewModel(viewModel);

        //Setup login flow controls
        bindLoginControls(viewModel);

        //Setup otp flow observables
        observeOtpState(viewModel);

        //Setup otp flow controls;
        bindOtpControls(viewModel);
    }

    private void clearSubscriptions() {
        this.disposables.clear();
        // After dispose this composite cannot hold new subscriptions; only bindViewModel creates a
        // replacement.
        this.disposables.dispose();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached model if the store entry is a LoginViewModel; a missing entry or one of
     * another type counts as absent.
     */
    private LoginViewModel obtainViewModel() {
        String viewModelOwner = "LoginFragment";
        PreferenceStore store = PreferenceStore.instance;
        Object cached = store.get(viewModelOwner);
        LoginViewModel cachedViewModel;
        if (cached instanceof LoginViewModel) {
            cachedViewModel = (LoginViewModel)cached;
        } else {
            cachedViewModel = null;
        }

        LoginViewModel existingInstance = cachedViewModel;
        if (cachedViewModel != null) {
            // Reusing the cached model keeps its username, password, domain and OTP state across
            // view recreation.
            return existingInstance;
        } else {
            Context context = this.getContext();
            if (context == null) {
                // Null only when nothing is cached and the fragment has no Context, so the factory
                // cannot run.
                return null;
            } else {
                LoginViewModel viewModel = LoginViewModelFactory.INSTANCE.createLoginViewModel(context);
                // Cached before returning, so the next call, from this or a new LoginFragment,
                // gets the same instance.
                store.put(viewModelOwner, viewModel);
                return viewModel;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the cache empties once the view hierarchy is gone; the Rx
        // subscriptions stay alive until onDestroy.
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart in the fragment lifecycle, so these fields are set
        // here; errors on all four inputs are cleared each time the screen starts.
        View[] views = new View[]{usernameField, passwordField, domainField, otpCodeField};
        FormUtils.clearErrors(this, views);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws at once if inflater is null, instead of failing later inside inflate.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        SettingsReset settingsReset = SettingsReset.instance;
        Context context = this.getContext();
        if (context != null) {
            // Every view creation wipes all settings before the view model is obtained; this is
            // skipped when the fragment has no Context.
            settingsReset.clearAllSettings(context);
        }

        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        View foundView = rootView.findViewById(R.id.txtUsername);
        // Each of these checks throws with the lookup text as its message if the layout has no
        // view with that id; each following cast throws if the view has a different type.
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtUsername)");
        this.usernameField = (EditText) foundView;
        foundView = rootView.findViewById(R.id.txtPassword);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtPassword)");
        this.passwordField = (EditText) foundView;
        foundView = rootView.findViewById(R.id.txtOrganization);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtOrganization)");
        this.domainField = (EditText) foundView;
        foundView = rootView.findViewById(R.id.btnLogin);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.btnLogin)");
        this.loginButton = (Button) foundView;
        foundView = rootView.findViewById(R.id.txtError);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtError)");
        this.errorText = (TextView) foundView;
        foundView = rootView.findViewById(R.id.progressLoggingIn);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.progressLoggingIn)");
        this.loggingInProgress = (ProgressBar) foundView;
        foundView = rootView.findViewById(R.id.progressLoggingInOTP);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.progressLoggingInOTP)");
        this.otpProgress = (ProgressBar) foundView;
        foundView = rootView.findViewById(R.id.txtUrl);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtUrl)");
        this.urlText = (TextView) foundView;
        foundView = rootView.findViewById(R.id.viewPagerContent);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.viewPagerContent)");
        this.contentSwitcher = (ViewSwitcher) foundView;
        foundView = rootView.findViewById(R.id.txtOtpCode);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtOtpCode)");
        this.otpCodeField = (TextView) foundView;
        foundView = rootView.findViewById(R.id.btnVerifyOtp);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.btnVerifyOtp)");
        this.verifyOtpButton = (Button) foundView;
        foundView = rootView.findViewById(R.id.btnCancelOtp);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.btnCancelOtp)");
        this.cancelOtpButton = (Button) foundView;
        foundView = rootView.findViewById(R.id.btnResendOtp);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.btnResendOtp)");
        this.resendOtpButton = (Button) foundView;
        foundView = rootView.findViewById(R.id.txtVersion);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.txtVersion)");
        this.versionText = (TextView) foundView;
        TextView versionView = this.versionText;
        if (versionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtVersion");
            versionView = null;
        }

        // The version label gets a fixed literal each time the view is created.
        versionView.setText("1.10.4.1");
        foundView = rootView.findViewById(R.id.btnSignInDeviceAuth);
        Intrinsics.checkNotNullExpressionValue(foundView, "view.findViewById(R.id.btnSignInDeviceAuth)");
        this.signInMethodButton = (Button) foundView;
        foundView = rootView.findViewById(R.id.txtSignup);
        TextView txtSignUp = (TextView) foundView;
        // LinkMovementMethod lets link spans in the sign-up text respond to taps.
        txtSignUp.setMovementMethod(LinkMovementMethod.getInstance());
        // The model is obtained only after every view field is set, since bindViewModel subscribes
        // handlers that write to those views.
        LoginViewModel obtainedViewModel = this.obtainViewModel();
        this.viewModel = obtainedViewModel;
        if (obtainedViewModel != null) {
            this.bindViewModel(obtainedViewModel);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy; onDestroyView does not dispose, and a recreated view
        // rebinds through bindViewModel, which clears the old set first.
        clearSubscriptions();
        super.onDestroy();
    }

    //endregion


    //region OTP Flow

    private void observeOtpState(LoginViewModel viewModel) {
        // Check if OTP is required from returned data
        //Switch views if false
        disposables.add(
                viewModel.hasOtpCallbackUrl()
                        .distinctUntilChanged()
                        .subscribeOn(IoScheduler.io())
                        .map(otpState->otpState ? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onOtpRequiredChanged, LoginFragment::onSwitchError)
        );

        // switchMap restarts the isSigningIn subscription on each distinct OTP-state change, so
        // otpProgress follows signing-in state from the latest switch; the OTP flag itself is not
        // passed on.
        disposables.add(
                viewModel.hasOtpCallbackUrl()
                        .distinctUntilChanged()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .switchMap(it->viewModel.isSigningIn().distinctUntilChanged().observeOn(IoScheduler.io()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateLoggingInOtp)
        );

        // The same error stream also drives errorText in observeViewModel, so each message reaches
        // both the label and the OTP field.
        disposables.add(
                viewModel.getErrorMessage()
                        .distinctUntilChanged()
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showOtpError,LoginFragment::onErrorStreamError)
        );


        // There is no distinctUntilChanged, so every emission applies the button state again.
        disposables.add(
                viewModel.isSigningIn().subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateCancelOtpEnabled)
        );

        disposables.add(
                viewModel.isOtpSubmitEnabled().subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateVerifyOtpEnabled)
        );

        // take(1) restores the stored code into the field once; the filter skips setText when the
        // field already holds it, which would otherwise fire a text-change event and write the
        // same value back.
        disposables.add(
                viewModel.getOtpCode()
                        .take(1)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(this::isOtpTextChanged)
                        .subscribe(this::setOtpCode)
        );
    }

    /**
     * With two children, a move in either direction wraps to the other child. For example, OTP
     * turns on: target 1 and current 0, so showPrevious runs, and index -1 wraps to child 1. OTP
     * turns off: target 0 and current 1, so showNext runs, and index 2 wraps to child 0.
     */
    private void onOtpRequiredChanged(Integer targetChild) {
        Logger.debug("OTPRequired Changed");
        int currentChild = contentSwitcher.indexOfChild(contentSwitcher.getCurrentView());
        // The switch is skipped while detached (no Context), but the button visibility below is
        // still updated.
        if (targetChild < currentChild && getContext() != null) {
            contentSwitcher.showNext();
        }
        else if (targetChild > currentChild && getContext() != null) {
            contentSwitcher.showPrevious();
        }

        // GONE hides the sign-in method button during OTP entry and takes it out of the layout.
        signInMethodButton.setVisibility(targetChild == 1 ? View.GONE : View.VISIBLE);
    }

    //Update logging in bar while fetching OTP urls
    private void updateLoggingInOtp(@NonNull Boolean isLoggingIn) {
        otpProgress.setEnabled(isLoggingIn);
        // GONE rather than INVISIBLE, so the bar takes no space while idle.
        otpProgress.setVisibility(isLoggingIn ? View.VISIBLE : View.GONE);
    }

    private void showOtpError(@NonNull String errorMessage) {
        String msg = errorMessage;
        // Blank means empty or whitespace only; for example "  " becomes null, and setError(null)
        // removes the error indicator.
        if (StringsKt.isBlank(errorMessage)) {
            msg = null;
        }

        otpCodeField.setError(msg);
    }

    private static void onErrorStreamError(Throwable error) {
        // Logs errors from the error stream; because the subscription ends after this, later OTP
        // field errors stop showing.
        Logger.error(error,"Error with error stream");
    }

    //Update Cancel Otp Button
    private void updateCancelOtpEnabled(Boolean enabled) {
        // Inverted: cancel is disabled while isSigningIn emits true and enabled otherwise.
        cancelOtpButton.setEnabled(!enabled);
    }

    //Update Verify Otp Button
    private void updateVerifyOtpEnabled(Boolean enabled) {
        verifyOtpButton.setEnabled(enabled);
    }

    /**
     * Each handler that calls blockingGet is observed on newThread, so the main thread never waits
     * on sign-in or verification.
     */
    private void bindOtpControls(LoginViewModel viewModel) {
        //----- OTP Input Controls -----

        //Run OTP Sign in on Enter key (66)
        disposables.add(
                KeyEvents.keys(otpCodeField, KeyEvent.ACTION_UP, new int[]{KeyEvent.KEYCODE_ENTER})
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it -> onOtpSignInResult(this, viewModel, it), LoginFragment::onOtpKeyError)
        );

        // skipInitialValue stops the field's current text from being sent on subscribe, which
        // would overwrite the model's code before the take(1) restore arrives.
        disposables.add(
                RxTextView.textChanges(otpCodeField)
                        .skipInitialValue()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.io())
                        .map(LoginFragment::toText)
                        .subscribe(it-> onOtpTextChanged(viewModel,it))
        );

        // Cancel only resets OTP state in the model; the view changes come back through the
        // hasOtpCallbackUrl and isSigningIn streams.
        disposables.add(
                ViewClicks.clicks(this.cancelOtpButton)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it-> handleCancelOtp(viewModel, it))
        );

        disposables.add(
                ViewClicks.clicks(this.verifyOtpButton)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it-> handleVerifyOtp(this,viewModel, it))
        );

        // Resend runs the full signIn again, with the credentials the model already holds.
        disposables.add(
                ViewClicks.clicks(this.resendOtpButton)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it-> handleResendOtp(viewModel, it))
        );
    }

    private static String toText(CharSequence chars) {
        // Converts the text-change CharSequence into a String before setOtpCode gets it.
        return chars.toString();
    }

    private static void onOtpTextChanged(@NonNull LoginViewModel viewModel, @NonNull String text) {
        viewModel.setOtpCode(text);
    }


    private static void onOtpKeyError(Throwable error) {
        Logger.error(error,"Error with key listener");
    }

    private void setOtpCode(@NonNull String text) {
        otpCodeField.setText(text);
    }

    /**
     * For example, field "1234" and stored "1234" give false, so setOtpCode is skipped.
     */
    private boolean isOtpTextChanged(@NonNull String text) {
        boolean noMatch = !Intrinsics.areEqual(otpCodeField.getText().toString(), text);
        return noMatch;
    }

    /**
     * The key code is ignored; any matching Enter release runs the same verification as the verify
     * button.
     */
    private static void onOtpSignInResult(LoginFragment fragment, LoginViewModel viewModel, Integer keyCode) {
        FormUtils.hideKeyboard(fragment);
        // blockingGet waits on this newThread worker; a non-null Throwable is a failure and is
        // only logged, since the UI gets its feedback from the error stream.
        Throwable error = viewModel.verifyOtp().blockingGet();
        if (error != null) {
            Logger.error(error, "Error signing in with OTP");
        }
    }

    private static void handleCancelOtp(LoginViewModel viewModel, Object button) {
        // The button argument is ignored; only the model's OTP state changes.
        viewModel.resetOtpState();
    }

    private static void handleVerifyOtp(LoginFragment fragment, LoginViewModel viewModel, Object button) {
        // The keyboard is hidden before the blocking call, so it is gone while verification runs.
        FormUtils.hideKeyboard(fragment);

        Throwable error = viewModel.verifyOtp().blockingGet();
        if (error != null) {
            Logger.error(error, "Error signing in with OTP");
        }
    }

    /**
     * Resend goes through signIn, which asks for a new code rather than verifying the one
     * entered.
     */
    private static void handleResendOtp(LoginViewModel viewModel, Object button) {
        // Blocks on a newThread worker; a failure is only logged, and any message the user sees
        // comes from the error stream.
        Throwable error = viewModel.signIn().blockingGet();
        if (error != null) {
            Logger.error(error, "Error resending otp code");
        }
    }

    private static void onSwitchError(Throwable error) {
        // Logs errors from the OTP-state switch stream; the view stops switching after this,
        // because the subscription ends.
        Logger.error(error,"Error switching children");
    }

    //endregion


    //region Base Login Flow
    private void bindLoginControls(LoginViewModel viewModel) {
        //Trigger Sign In/OTP
        disposables.add(
                ViewClicks.clicks(this.loginButton)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it-> handleLogin(this,viewModel, it))
        );

        //Username Changes
        disposables.add(
                RxTextView.textChanges(this.usernameField)
                        .skipInitialValue()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.io())
                        .subscribe(it-> onUsernameInput(viewModel, it))
        );

        //Password Changes
        disposables.add(
                RxTextView.textChanges(this.passwordField)
                        .skipInitialValue()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.io())
                        .subscribe(it-> onPasswordInput(viewModel, it))
        );

        //Domain Changes
        disposables.add(
                RxTextView.textChanges(this.domainField)
                        .skipInitialValue()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.io())
                        .subscribe(it-> onDomainInput(viewModel, it))
        );

        //Run Sign In on Enter key (66)
        disposables.add(
                KeyEvents.keys(this.domainField, KeyEvent.ACTION_UP, new int[]{KeyEvent.KEYCODE_ENTER})
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .subscribe(it -> onDomainResult(this, viewModel, it),LoginFragment::onDomainError)
        );


        //Switch sign in methods
        disposables.add(
                ViewClicks.clicks(this.signInMethodButton)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(IoScheduler.newThread())
                        .doOnNext(it->requestDeviceAuth(viewModel,it))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it ->openSignInWithCode(this,it))

        );

    }

    private static void onDomainError(Throwable error) {
        // Called when the domain field's Enter-key stream fails; the login Enter key stops working
        // after this.
        Logger.error(error,"Error with key listener");
    }

    /**
     * Enter on the domain field runs the same signIn as the login button; the key code is ignored.
     */
    private static void onDomainResult(LoginFragment fragment, LoginViewModel viewModel, Integer keyCode) {
        FormUtils.hideKeyboard(fragment);
        // Blocks the calling worker thread until signIn yields a Throwable or null.
        Throwable error = viewModel.signIn().blockingGet();
        if (error != null) {
            Logger.error(error, "Error signing in with username and password");
        }
    }

    private static void onDomainInput(LoginViewModel viewModel, CharSequence input) {
        // Converted to a String so the model never holds the EditText's mutable text.
        viewModel.setDomain(input.toString());
    }

    /**
     * A non-null value from signIn is a failure and is only logged here. What the user sees
     * comes from the error and signing-in streams.
     */
    private static void handleLogin(LoginFragment fragment, LoginViewModel viewModel, Object view) {
        FormUtils.hideKeyboard(fragment);
        // Runs on a newThread worker, so blocking here does not freeze the UI.
        Throwable error = viewModel.signIn().blockingGet();
        if (error != null) {
            Logger.error(error, "Error signing in with username and password");
        }
    }

    private static void onPasswordInput(LoginViewModel viewModel, CharSequence input) {
        // Called on IoScheduler for each keystroke after the first value; the model gets the whole
        // current text each time.
        viewModel.setPassword(input.toString());
    }

    private static void onUsernameInput(LoginViewModel viewModel, CharSequence input) {
        // Same path as the password field: the whole field text on each change.
        viewModel.setUsername(input.toString());
    }

    private static void requestDeviceAuth(LoginViewModel viewModel, Object button) {
        // Runs in doOnNext ahead of the main-thread hop, so the model already holds
        // DEVICE_AUTHORIZATION when DeviceAuthorizationFragment is created.
        viewModel.setAuthMethod(AuthMethod.DEVICE_AUTHORIZATION);
    }

    private static void openSignInWithCode(LoginFragment fragment, Object it) {
        Logger.debug("Switching to sign in with code");
        // Null when the fragment is not tied to a manager; the switch is then silently skipped.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                DeviceAuthorizationFragment deviceAuthFragment = DeviceAuthorizationFragment.companion.newInstance();
                // replace puts the new fragment into the hostContent container in place of what is
                // there; no back-stack entry is added.
                transaction.replace(R.id.hostContent, deviceAuthFragment);
                // commit schedules the transaction to run asynchronously rather than applying it
                // at once.
                transaction.commit();
            }
        }
    }

    /**
     * Sets up observers
     *region Setup fields and errors
     * */
    private void observeViewModel(LoginViewModel viewModel) {
        // Restores the stored username into the field once; the filter avoids a setText that would
        // echo the same value back through textChanges.
        disposables.add(
                viewModel.getUsername()
                        .take(1)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(this::isUsernameChanged)
                        .subscribe(this::setUsername)
        );

        // Same one-time restore as username, for the password field.
        disposables.add(
                viewModel.getPassword()
                        .take(1)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(this::isPasswordChanged)
                        .subscribe(this::setPassword)
        );

        // Same one-time restore for the domain field; later domain changes reach the screen only
        // through getDistinctDomain and the URL label.
        disposables.add(
                viewModel.getDomain()
                        .take(1)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(this::isDomainChanged)
                        .subscribe(this::setDomain)
        );

        // Not limited by take(1): the URL label follows every emission of the distinct domain.
        disposables.add(
                viewModel.getDistinctDomain()
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setUrl)
        );

        // distinctUntilChanged passes only real changes of sign-in eligibility on to the login
        // button.
        disposables.add(
                viewModel.canSignIn()
                        .distinctUntilChanged()
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateLoginEnabled)
        );

        // Shares getErrorMessage with showOtpError, so credential and OTP errors use one source.
        disposables.add(
                viewModel.getErrorMessage()
                        .distinctUntilChanged()
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showError)
        );

        // Drives the main progress bar and locks the sign-in method button while a sign-in runs.
        disposables.add(
                viewModel.isSigningIn().distinctUntilChanged()
                        .subscribeOn(IoScheduler.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateLoading)
        );
    }

    private void updateLoading(@NonNull Boolean isLoggingIn) {
        loggingInProgress.setEnabled(isLoggingIn);
        loggingInProgress.setVisibility(isLoggingIn ? View.VISIBLE : View.GONE);
        // Blocks a switch to device authorization while a sign-in request is in progress.
        signInMethodButton.setEnabled(!isLoggingIn);

    }

    private void showError(@NonNull String errorMessage) {
        // Only an empty string hides the label; unlike showOtpError, whitespace counts, so " " has
        // length 1 and shows as VISIBLE.
        errorText.setVisibility(errorMessage.length() > 0 ? View.VISIBLE : View.GONE);
        errorText.setText(errorMessage);
    }

    private boolean isUsernameChanged(@NonNull String text) {
        // True when field and model differ; for example field "" and stored "alice" give true, so
        // setUsername runs.
        boolean noMatch = !Intrinsics.areEqual(usernameField.getText().toString(), text);
        return noMatch;
    }

    private void setUsername(@NonNull String username) {
        usernameField.setText(username);
    }

    private boolean isPasswordChanged(@NonNull String text) {
        boolean noMatch = !Intrinsics.areEqual(passwordField.getText().toString(), text);
        // Same comparison as the username check, used to skip a redundant password setText.
        return noMatch;
    }

    private void setPassword(@NonNull String password) {
        passwordField.setText(password);
    }

    private boolean isDomainChanged(@NonNull String text) {
        boolean noMatch = !Intrinsics.areEqual(domainField.getText().toString(), text);
        // Same comparison as the username check, for the domain field.
        return noMatch;
    }

    private void setDomain(@NonNull String domain) {
        domainField.setText(domain);
    }

    private void setUrl(@NonNull String url) {
        // Gets each distinct domain value as it is; no formatting is done here.
        urlText.setText(url);
    }

    private void updateLoginEnabled(@NonNull Boolean enabled) {
        // Enabled whenever canSignIn emits true, even while a sign-in runs; only the progress bar
        // and sign-in method button react to isSigningIn.
        loginButton.setEnabled(enabled);
    }
    /**
     * endregion
     * */

    //endregion

    public static final class  Companion {
        /**
         * Private, so outside code reaches this type only through the static companion field.
         */
        private  Companion() {
        }

        public  Companion(DefaultConstructorMarker $constructor_marker) {
            // The marker argument is ignored; this only delegates to the private constructor.
            this();
        }

        @NonNull
        public final LoginFragment newInstance() {
            // Each call returns a new fragment with no arguments bundle; all its state comes from
            // the cached view model.
            return new LoginFragment();
        }

        @NonNull
        public static LoginFragment create() {
            // Static shortcut that goes through the shared companion instance.
            return companion.newInstance();
        }
    }

    @NonNull
    public static LoginFragment newInstance() {
        // Same result as companion.newInstance(), so callers need not use the companion field.
        return companion.newInstance();
    }
}
