/*
 * Shows the QR-code device sign-in screen: the user types an organization and presses
 * authenticate, and the screen switches to a URL and a formatted user code once the view model
 * reports a code. onCreateView looks up the views, then fetches or creates the shared view model
 * and binds it. Binding subscribes view updates to the view model's streams on the main thread and
 * sends button clicks to the view model on an I/O thread. All subscriptions live in one
 * CompositeDisposable, which is replaced on each bind and disposed in onDestroy. The view model is
 * kept in PreferenceStore under a fixed key so it outlives a single view.
 */
package app.evlerix;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.ralvaza.caltenix.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model.AuthMethod;
import store.PreferenceStore;

import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public final class QrCodeAuthorizationFragment extends Fragment {
    public static final Companion Companion = new Companion();
    /**
     * Maps view ids to views; the code here only clears it, in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private TextInputEditText etOrganization;
    private Button btnAuthenticate;
    private Button btnCancel;
    private ProgressBar pbLogin;
    private TextView tvUrl;
    private TextView tvCode;
    private TextView tvError;
    private ViewSwitcher vsContent;
    private TextView tvVersion;
    private TextView tvSignup;
    /**
     * Holds every subscription made in bindViewModel; after clearSubscriptions disposes it, it is
     * replaced rather than reused.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in onCreateView and left null when no Context was available, which is why onPause checks
     * it.
     */
    private QrCodeAuthorizationViewModel viewModel;

    private void bindViewModel(QrCodeAuthorizationViewModel vm) {
        clearSubscriptions();
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // needed before the new subscriptions are added.
        disposables = new CompositeDisposable();
        observeViewModel(vm);
        bindAuthButtons(vm);
    }

    private void bindAuthButtons(QrCodeAuthorizationViewModel vm) {
        // RxBinding click streams are subscribed on the main thread, and the switch to io
        // afterwards lets onAuthenticate block on authenticate() without freezing the UI.
        disposables.add(
                RxView.clicks(btnAuthenticate)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(event -> onAuthenticate(vm, this, event)));
        disposables.add(
                RxView.clicks(btnCancel).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                        .subscribe(event -> onCancel(vm, event))
        );
    }

    /**
     * Stores the typed organization first so the view model has it during authenticate;
     * blockingGet waits for the Completable and returns its error, or null on success, and the
     * error is only logged.
     */
    private static void onAuthenticate(QrCodeAuthorizationViewModel vm, QrCodeAuthorizationFragment fragment, Object event) {
        vm.setOrganization(String.valueOf(fragment.etOrganization.getText()));
        Throwable throwable = vm.authenticate().blockingGet();
        if (throwable != null) {
            Timber.e(throwable, "Failed to authenticate");
        }
    }

    private static void onCancel(QrCodeAuthorizationViewModel vm, Object event) {
        vm.cancel();
    }

    private void observeViewModel(final QrCodeAuthorizationViewModel vm) {
        final QrCodeAuthorizationFragment fragment = this;
        // The filter skips values equal to the field's current text, so the stored organization is
        // written into the field only when it differs from what is already shown.
        disposables.add(
                vm.getOrganization()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(
                                text -> isOrganizationChanged(this, text)
                        )
                        .subscribe(text -> setOrganization(fragment, text))
        );
        disposables.add(
                vm.getUrl().distinctUntilChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(url -> setUrl(fragment, url))
        );
        disposables.add(
                vm.errorMessage().distinctUntilChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(error -> showError(fragment, error))
        );
        // canRequest and isLoggingIn both set btnAuthenticate's enabled state, so whichever
        // emitted last decides it.
        disposables.add(
                vm.canRequest().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(canRequest -> setAuthenticateEnabled(fragment, canRequest))
        );
        disposables.add(
                vm.isLoggingIn().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isLoggingIn -> showLoading(fragment, isLoggingIn))
        );
        // Filtering and formatting run on the computation thread, and only the finished text
        // crosses to the main thread. Empty codes are dropped here, so tvCode keeps the last code
        // while hasUserCode switches the view back.
        disposables.add(
                vm.getUserCode()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.computation())
                        .filter(userCode -> isValidUserCode(userCode))
                        .map(userCode -> formatUserCode(userCode))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                userCode -> setUserCode(fragment, userCode),
                                throwable -> onSwitchError(throwable)
                        )
        );
        // Because of distinctUntilChanged, the switcher reacts only when a code appears or
        // disappears, not to each new code.
        disposables.add(
                vm.hasUserCode()
                        .distinctUntilChanged()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                codeReceived -> onCodeReceived(fragment, codeReceived),
                                throwable -> onCodeStreamError(throwable)
                        )
        );
    }

    private static boolean isOrganizationChanged(QrCodeAuthorizationFragment fragment, String text) {
        // String.valueOf turns a null Editable into the text "null" instead of throwing.
        return !String.valueOf(fragment.etOrganization.getText()).equals(text);
    }

    private static void onSwitchError(Throwable err) {
        Timber.e(err, "Error switching children");
    }

    private static void onCodeReceived(QrCodeAuthorizationFragment fragment, Boolean codeReceived) {
        // Target child index: 1 once a user code exists, else 0
        int nextIndex = codeReceived ? 1 : 0;
        // The switcher has two children, so this index is 0 or 1.
        int currentIndex = fragment.vsContent.indexOfChild(fragment.vsContent.getCurrentView());
        // The directions look reversed, but with only two children showNext and showPrevious both
        // swap to the other child. The getContext() check stops a switch after the fragment has left its
        // context.
        if (nextIndex < currentIndex && fragment.getContext() != null) {
            fragment.vsContent.showNext();
        } else if (nextIndex > currentIndex && fragment.getContext() != null) {
            fragment.vsContent.showPrevious();
        }
        // Cancel is shown only while the code page is the target and is hidden again when the code
        // clears.
        fragment.btnCancel.setVisibility(nextIndex == 1 ? View.VISIBLE : View.GONE);
    }

    private static void onCodeStreamError(Throwable err) {
        Timber.e(err, "Error switching children");
    }

    private static void setOrganization(QrCodeAuthorizationFragment fragment, String text) {
        fragment.etOrganization.setText(text);
    }

    private static void setUrl(QrCodeAuthorizationFragment fragment, String url) {
        fragment.tvUrl.setText(url);
    }

    private static void showError(QrCodeAuthorizationFragment fragment, String errorMessage) {
        fragment.tvError.setText(errorMessage);
        // An empty message hides the error view; any non-empty message shows it.
        boolean isVisible = errorMessage.length() > 0;
        fragment.tvError.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private static void setAuthenticateEnabled(QrCodeAuthorizationFragment fragment, Boolean canRequest) {
        fragment.btnAuthenticate.setEnabled(canRequest == true);
    }

    private static void showLoading(QrCodeAuthorizationFragment fragment, Boolean isLoggingIn) {
        // The button is disabled while logging in, and when logging in ends it is re-enabled
        // whatever canRequest last said.
        fragment.btnAuthenticate.setEnabled(!isLoggingIn);
        fragment.pbLogin.setEnabled(isLoggingIn);
        fragment.pbLogin.setVisibility(isLoggingIn ? View.VISIBLE : View.GONE);
    }

    private static boolean isValidUserCode(String userCode) {
        return userCode.length() > 0;
    }

    // Inserts a dash after the first four characters of the code
    private static String formatUserCode(String userCode) {
        // Example: "ABCD1234" becomes "ABCD-1234". A code of one to three characters makes
        // substring throw, which ends this subscription through onSwitchError.
        String head = userCode.substring(0, 4);
        String tail = userCode.substring(4, userCode.length());
        return head + "-" + tail;
    }

    private static void setUserCode(QrCodeAuthorizationFragment fragment, String userCode) {
        fragment.tvCode.setText(userCode);
    }

    private void clearSubscriptions() {
        // Cancels every held subscription; a disposed container accepts nothing new, which is why
        // bindViewModel swaps in another.
        disposables.dispose();
        disposables.clear();
    }

    // Reuses the view model kept under this screen's key, or creates and keeps a new one
    private QrCodeAuthorizationViewModel getViewModel() {
        Object preferenceViewModel = PreferenceStore.instance.get("QRCodeAuthorizationFragment");
        // Anything else stored under the key counts as absent and is replaced by a new view model.
        if (!(preferenceViewModel instanceof QrCodeAuthorizationViewModel)) {
            preferenceViewModel = null;
        }

        if (preferenceViewModel != null) {
            return (QrCodeAuthorizationViewModel) preferenceViewModel;
        }
        Context context = getContext();
        // Without a Context no view model is built, and onCreateView then leaves the screen
        // unbound.
        if (context == null) {
            return null;
        }
        QrCodeAuthorizationViewModel newViewModel = AuthViewModelFactory.factory.create(context);
        // Stored under the fixed key so that later onCreateView calls reuse this view model
        // instead of building another.
        PreferenceStore.instance.put("QRCodeAuthorizationFragment", newViewModel);
        return newViewModel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view cache is cleared here; subscriptions stay live until onDestroy.
        clearViewCache();
    }

    @Override
    public void onPause() {
        if (viewModel != null) {
            // Each pause writes EMAIL_PASSWORD to preferences as the sign-in method state.
            viewModel.setSignInMethodState(AuthMethod.EMAIL_PASSWORD);
        }
        super.onPause();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before getViewModel and bindViewModel, because binding
        // subscribes handlers that write to these fields at once.
        View view = inflater.inflate(R.layout.fragment_qr_code_authorization, container, false);
        View urlView = view.findViewById(R.id.tvUrl);
        tvUrl = (TextView) urlView;
        View codeView = view.findViewById(R.id.tvCode);
        tvCode = (TextView) codeView;
        View errorView = view.findViewById(R.id.tvError);
        tvError = (TextView) errorView;
        View contentView = view.findViewById(R.id.vsContent);
        vsContent = (ViewSwitcher) contentView;
        View progressView = view.findViewById(R.id.pbLogin);
        pbLogin = (ProgressBar) progressView;
        View organizationView = view.findViewById(R.id.etOrganization);
        etOrganization = (TextInputEditText) organizationView;
        View versionView = view.findViewById(R.id.tvVersion);
        tvVersion = (TextView) versionView;
        tvVersion.setText("1.10.4.1");
        View signupView = view.findViewById(R.id.tvSignup);
        tvSignup = (TextView) signupView;

        // LinkMovementMethod makes the links in the signup text clickable.
        tvSignup.setMovementMethod(LinkMovementMethod.getInstance());
        View authenticateView = view.findViewById(R.id.btnAuthenticate);
        btnAuthenticate = (Button) authenticateView;
        View cancelView = view.findViewById(R.id.btnCancel);
        btnCancel = (Button) cancelView;
        viewModel = getViewModel();
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Disposes the view model subscriptions and the button click subscriptions made during
        // binding.
        clearSubscriptions();
        super.onDestroy();
    }

    public static final class Companion {
        private Companion() {
        }
        public QrCodeAuthorizationFragment create() {
            return new QrCodeAuthorizationFragment();
        }
    }

    /**
     * Returns a new fragment with no arguments, the same as Companion.create.
     */
    public static QrCodeAuthorizationFragment newInstance() {
        return Companion.create();
    }
}
