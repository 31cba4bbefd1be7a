/*
 * Shows the device authorization screen, where the user types a domain, requests a user code,
 * opens the code page, and can cancel or switch to email sign-in. onCreateView inflates the layout
 * and looks up the views. It then gets a view model, either cached in PreferenceStore or newly
 * built by DeviceAuthViewModelFactory, and binds it. Binding pairs view-model streams, which
 * update widgets on the main thread, with widget events, which call the view model on background
 * schedulers. All subscriptions live in one CompositeDisposable, which is disposed and replaced on
 * every rebind and cleared when the view or fragment is destroyed.
 */
package h3;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvaza.caltenix.R;

import app.session.SettingsReset;
import store.PreferenceStore;
import scheduling.IoScheduler;
import app.model.AuthMethod;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import util.FormUtils;
import util.KeyEvents;
import io.reactivex.disposables.CompositeDisposable;
import app.login.LoginFragment;
import app.rxview.ViewClicks;
import logging.Logger;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceAuthorizationFragment extends Fragment {
    /**
     * Null when onCreateView ran without a Context, in which case nothing is bound.
     */
    private DeviceAuthViewModel viewModel;
    /**
     * Holds every subscription made by bindViewModel. Once disposed it cannot hold new ones, so
     * bindViewModel swaps in a fresh instance.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private TextView txtUrl;
    private TextView txtVersion;
    private TextView txtErrorMessage;
    private EditText txtDomain;
    private TextView txtUserCodeDirections;
    private TextView txtUserCode;
    private Button btnCancel;
    private Button btnToggleSignInMethod;
    private Button btnAuthorize;
    private ProgressBar progressBar;
    private Button btnContinue;
    private ViewSwitcher viewSwitcherContentDeviceAuth;
    /**
     * Emptied by clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public static final Companion companion = new Companion();

    /**
     * Reuses the view model stored under the key "DeviceAuthorizationFragment", so a recreated
     * fragment keeps the same view model; otherwise it builds one from the Context and stores it.
     * Returns null when the store holds no DeviceAuthViewModel and the fragment has no Context.
     */
    private final DeviceAuthViewModel obtainViewModel() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        Object cached = store.get("DeviceAuthorizationFragment");
        DeviceAuthViewModel cachedViewModel = cached instanceof DeviceAuthViewModel ? (DeviceAuthViewModel) cached : null;
        if (cachedViewModel != null) {
            return cachedViewModel;
        } else {
            Context context = this.getContext();
            if (context == null) {
                return null;
            } else {
                DeviceAuthViewModel createdViewModel = DeviceAuthViewModelFactory.INSTANCE.createViewModel(context);
                store.put("DeviceAuthorizationFragment", createdViewModel);
                return createdViewModel;
            }
        }
    }

    private final void bindViewModel(DeviceAuthViewModel viewModel) {
        // Disposing the old composite first ends any earlier bindings, so rebinding in a new
        // onCreateView does not run every handler twice.
        this.clearDisposables();
        this.disposables = new CompositeDisposable();
        this.bindViewModelStreams(viewModel);
        this.bindViewActions(viewModel);
    }

    private final void bindViewActions(DeviceAuthViewModel viewModel) {
        // Observed on the io scheduler, so requestAuthorizationCodes in onContinueClicked does not
        // run on the UI thread.
        this.disposables.add(ViewClicks.clicks(this.btnContinue).subscribeOn(AndroidSchedulers.mainThread()).observeOn(IoScheduler.io())
                .subscribe(o -> onContinueClicked(this, viewModel, o)));
        // skipInitialValue stops the field's current text from being sent back to the view model
        // on each bind; every later edit is pushed as the domain.
        this.disposables.add(RxTextView.textChanges(this.txtDomain).skipInitialValue().subscribeOn(AndroidSchedulers.mainThread()).observeOn(IoScheduler.newThread())
                .subscribe(sequence -> setDomainFromInput(viewModel, sequence)));
        // Releasing Enter in the domain field requests codes like the continue button does. An
        // error on the key stream is logged and ends this subscription.
        this.disposables.add(KeyEvents.keyEvents(this.txtDomain, KeyEvent.ACTION_UP, new int[]{KeyEvent.KEYCODE_ENTER}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(IoScheduler.io()).subscribe(
                integer -> onEnterPressed(this, viewModel, integer),
                e -> onKeyError(e)));
        // Each click takes a single user code request and opens the resulting URI on the main
        // thread. An error is logged and ends this subscription.
        this.disposables.add(ViewClicks.clicks(this.btnAuthorize).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(it -> requestUserCode(viewModel, it))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> openUri(this, s), e -> Logger.error(e, "Error opening the user code page")));
        // Cancel calls the view model's cancel on the io scheduler.
        this.disposables.add(ViewClicks.clicks(this.btnCancel).subscribeOn(AndroidSchedulers.mainThread()).observeOn(IoScheduler.io())
                .subscribe(o -> cancelAuthorization(viewModel, o)));
        // The auth method is set on the io scheduler before the hop to the main thread, so the
        // view model holds EMAIL_PASSWORD by the time LoginFragment replaces this fragment.
        this.disposables.add(ViewClicks.clicks(this.btnToggleSignInMethod).subscribeOn(AndroidSchedulers.mainThread()).observeOn(IoScheduler.io())
                .doOnNext(o -> switchToEmailPassword(viewModel, o))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> openEmailSignIn(this, o)));
    }

    private final void bindViewModelStreams(DeviceAuthViewModel viewModel) {
        // Only the first domain is written into the field, and only when it differs from the text
        // already there. Writing it would fire textChanges and send the same domain back through
        // setDomainFromInput.
        this.disposables.add(viewModel.getDomainStream().take(1L).subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .filter(s -> isDomainChanged(this, s))
                .subscribe(s -> setDomain(this, s)));
        // Each stream below is observed on the main thread because its subscriber writes to
        // widgets, and distinctUntilChanged skips repeated equal values so the widgets are not
        // rewritten.
        this.disposables.add(viewModel.getUrlStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> setUrl(this, s)));
        this.disposables.add(viewModel.getSigningInStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> updateSigningInState(this, b)));
        this.disposables.add(viewModel.getCanRequestStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> updateContinueEnabled(this, b)));
        this.disposables.add(viewModel.getErrorMessageStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showErrorMessage(this, s)));
        // Empty codes are dropped before formatting because formatUserCode cuts at index four. A
        // non-empty code shorter than four characters throws in substring, reaches onUserCodeError
        // and ends this subscription.
        this.disposables.add(viewModel.getUserCodeStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread())
                .filter(it -> isUserCodeNotEmpty(it))
                .map(it -> formatUserCode(it))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        code -> setUserCode(this, code),
                        e -> onUserCodeError(e)));
        // true moves the switcher to child index 1 and false to index 0; see showCodeReceived.
        this.disposables.add(viewModel.getCodeReceivedStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bool -> showCodeReceived(this, bool),
                        e -> onSwitchError(e)));
        this.disposables.add(viewModel.getDirectionsStream().distinctUntilChanged().subscribeOn(IoScheduler.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> showUserCodeDirections(this, url)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus goes to the domain field each time the fragment starts.
        FormUtils.requestFocus(this, this.txtDomain);
    }

    /**
     * Subscriptions end with the view; onCreateView binds them again to a new view.
     */
    @Override
    public void onDestroy() {
        // After onDestroyView this second call does nothing more, since clear and dispose on an
        // already disposed composite have no effect.
        this.clearDisposables();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends all bindings, since the widgets they update are going away.
        this.clearDisposables();
        this.clearViewCache();
    }

    private final void clearDisposables() {
        this.disposables.clear();
        // After dispose, anything added is disposed at once, which is why bindViewModel creates a
        // new composite before binding.
        this.disposables.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();
        if (context != null) {
            // Every time the view is created, all settings are cleared when a Context is
            // available, before the view model is obtained.
            SettingsReset.INSTANCE.clearAllSettings(context);
        }

        View view = inflater.inflate(R.layout.fragment_device_authorization, container, false);
        this.txtUrl = (TextView) view.findViewById(R.id.txtUrl);
        this.txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        this.txtErrorMessage = (TextView) view.findViewById(R.id.txtError);
        this.txtDomain = (EditText) view.findViewById(R.id.txtOrganization);
        this.txtUserCodeDirections = (TextView) view.findViewById(R.id.txtUserCodeDirections);
        this.txtUserCode = (TextView) view.findViewById(R.id.txtUserCode);
        this.btnCancel = (Button) view.findViewById(R.id.btnCancelDeviceAuth);
        this.btnToggleSignInMethod = (Button) view.findViewById(R.id.btnSignInEmail);
        this.btnContinue = (Button) view.findViewById(R.id.btnContinueDeviceAuth);
        this.viewSwitcherContentDeviceAuth = (ViewSwitcher) view.findViewById(R.id.viewPagerContentDeviceAuth);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressLoggingIn);
        this.btnAuthorize = (Button) view.findViewById(R.id.btnAuthorize);
        TextView txtSignup = (TextView) view.findViewById(R.id.txtSignup);
        // Lets links in the sign-up text respond to taps.
        txtSignup.setMovementMethod(LinkMovementMethod.getInstance());
        this.txtVersion.setText("1.10.4.1");

        DeviceAuthViewModel obtainedViewModel = this.obtainViewModel();
        this.viewModel = obtainedViewModel;
        // Without a view model the view is returned with no bindings, so its buttons and field do
        // nothing.
        if (obtainedViewModel != null) {
            this.bindViewModel(obtainedViewModel);
        }

        return view;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Runs on the io scheduler after a click. It hides the keyboard, requests the codes and logs
     * the error the request failed with, if any.
     */
    private static final void onContinueClicked(DeviceAuthorizationFragment fragment, DeviceAuthViewModel viewModel, Object it) {
        FormUtils.hideKeyboard(fragment);
        Throwable error = viewModel.requestAuthorizationCodes().getError();
        if (error != null) {
            Logger.error(error, "Error requesting device authorization codes");
        }
    }

    private static final void setDomainFromInput(DeviceAuthViewModel viewModel, CharSequence sequence) {
        viewModel.setDomain(sequence.toString());
    }

    private static final void setUserCode(DeviceAuthorizationFragment fragment, String text) {
        fragment.txtUserCode.setText(text);
    }

    private static final void onUserCodeError(Throwable e) {
        Logger.error(e, "Error switching children");
    }

    private static final void setDomain(DeviceAuthorizationFragment fragment, String text) {
        fragment.txtDomain.setText(text);
    }

    /**
     * Compares the field text with a domain from the view model. For example, field "abc" and
     * domain "abc" give false and block the write.
     */
    private static final boolean isDomainChanged(DeviceAuthorizationFragment fragment, String text) {
        String current = fragment.txtDomain.getText().toString();
        return !current.equals(text);
    }

    private static final ObservableSource<String> requestUserCode(DeviceAuthViewModel viewModel, Object it) {
        // take(1) makes each click yield one code that then completes, so flatMap does not keep
        // earlier requests open across clicks.
        return viewModel.getUserCodeRequest().take(1L).observeOn(IoScheduler.newThread());
    }

    private static final void openUri(DeviceAuthorizationFragment fragment, String uri) {
        FormUtils.launchUri$default(fragment, uri, null, 2, null);
    }

    private static final void setUrl(DeviceAuthorizationFragment fragment, String text) {
        fragment.txtUrl.setText(text);
    }

    /**
     * Same as onContinueClicked, triggered by the enter key in the domain field.
     */
    private static final void onEnterPressed(DeviceAuthorizationFragment fragment, DeviceAuthViewModel viewModel, Integer integer) {
        FormUtils.hideKeyboard(fragment);
        Throwable error = viewModel.requestAuthorizationCodes().getError();
        if (error != null) {
            Logger.error(error, "Error requesting device authorization codes");
        }
    }

    private static final void onKeyError(Throwable e) {
        Logger.error(e, "Error with key listener");
    }

    private static final void cancelAuthorization(DeviceAuthViewModel viewModel, Object it) {
        viewModel.cancel();
    }

    private static final void updateSigningInState(DeviceAuthorizationFragment fragment, Boolean isSigningIn) {
        // true shows and enables the progress bar and disables the sign-in method toggle; false
        // hides the bar and enables the toggle again.
        fragment.progressBar.setEnabled(isSigningIn);
        fragment.progressBar.setVisibility(isSigningIn ? View.VISIBLE : View.GONE);
        fragment.btnToggleSignInMethod.setEnabled(!isSigningIn);
    }

    private static final void showCodeReceived(DeviceAuthorizationFragment fragment, Boolean codeReceived) {
        // Maps the flag to the child index the switcher should show: true to 1, false to 0.
        int next = codeReceived ? 1 : 0;
        View current = fragment.viewSwitcherContentDeviceAuth.getCurrentView();
        int pos = fragment.viewSwitcherContentDeviceAuth.indexOfChild(current);
        // With two children the switcher wraps around, so either call reaches the other child.
        // From index 1 with next 0, showNext wraps to 0; from 0 with next 1, showPrevious wraps to
        // 1. Nothing moves when the index already matches or the fragment has no Context.
        if (next < pos && fragment.getContext() != null) {
            fragment.viewSwitcherContentDeviceAuth.showNext();
        } else if (next > pos && fragment.getContext() != null) {
            fragment.viewSwitcherContentDeviceAuth.showPrevious();
        }

        // At index 1 only the cancel button is visible; at index 0 only the sign-in method toggle
        // is.
        fragment.btnToggleSignInMethod.setVisibility(next == 1 ? View.GONE : View.VISIBLE);
        fragment.btnCancel.setVisibility(next == 1 ? View.VISIBLE : View.GONE);
    }

    private static final void onSwitchError(Throwable error) {
        Logger.error(error, "Error switching children");
    }

    private static final void updateContinueEnabled(DeviceAuthorizationFragment fragment, Boolean canRequest) {
        fragment.btnContinue.setEnabled(canRequest);
    }

    private static final void switchToEmailPassword(DeviceAuthViewModel viewModel, Object it) {
        viewModel.setAuthMethod(AuthMethod.EMAIL_PASSWORD);
    }

    private static final void openEmailSignIn(DeviceAuthorizationFragment fragment, Object it) {
        Logger.info("Switching to sign in with email");
        // Replaces whatever is in the hostContent container with a new LoginFragment. Runs on the
        // main thread after switchToEmailPassword.
        FragmentManager fm = fragment.getParentFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.replace(R.id.hostContent, LoginFragment.Companion.create());
                transaction.commit();
            }
        }
    }

    private static final void showErrorMessage(DeviceAuthorizationFragment fragment, String text) {
        fragment.txtErrorMessage.setText(text);
        // A non-empty message is shown and disables the authorize button, while an empty string
        // hides the message and enables the button. For example, "Invalid domain" shows the text
        // with btnAuthorize disabled.
        fragment.txtErrorMessage.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        fragment.btnAuthorize.setEnabled(text.length() == 0);
    }

    private static final boolean isUserCodeNotEmpty(String userCode) {
        return userCode.length() > 0;
    }

    // Shows the user code as "XXXX-rest"
    private static final String formatUserCode(String userCode) {
        // For example, "ABCD1234" gives "ABCD-1234" and "ABCD" gives "ABCD-". The caller passes
        // only non-empty codes, but one shorter than four characters makes substring throw.
        String head = userCode.substring(0, 4);
        String tail = userCode.substring(4, userCode.length());
        return head + "-" + tail;
    }

    private static final void showUserCodeDirections(DeviceAuthorizationFragment fragment, String url) {
        // Passes the URL as the format argument of the directions string resource.
        fragment.txtUserCodeDirections.setText(fragment.getString(R.string.tc_device_auth_user_code_directions, url));
    }

    public DeviceAuthorizationFragment() {
    }

    /**
     * Both this method and Companion.newInstance go through create and return a new fragment with
     * no arguments.
     */
    public static DeviceAuthorizationFragment newInstance() {
        return companion.create();
    }

    /**
     * Static holder of the factory methods; its private constructor leaves companion as the only
     * instance.
     */
    public static final class Companion {
        public final DeviceAuthorizationFragment create() {
            return new DeviceAuthorizationFragment();
        }

        public final DeviceAuthorizationFragment newInstance() {
            return create();
        }

        private Companion() {
        }
    }
}
