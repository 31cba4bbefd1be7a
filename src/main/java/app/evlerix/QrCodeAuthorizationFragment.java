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
import app.store.PreferenceStore;

/**
 * Screen for signing in by organization and device code, wired to a view model kept across
 * fragment instances.
 */
public final class QrCodeAuthorizationFragment extends Fragment {
    public static final Companion Companion = new Companion();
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
     * Holds every subscription made in bindViewModel so one dispose call can drop them all.
     */
    private l4.a_2 disposables = new l4.a_2();

    private QrCodeAuthorizationViewModel viewModel;

    private void bindViewModel(QrCodeAuthorizationViewModel vm) {
        // Disposes any earlier bindings first, so a rebind never leaves two subscribers updating
        // the same views.
        clearSubscriptions();
        disposables = new l4.a_2();
        observeViewModel(vm);
        bindAuthButtons(vm);
    }

    private void bindAuthButtons(QrCodeAuthorizationViewModel vm) {
        disposables.d(
                t2.a_2.a(btnAuthenticate)
                        .A0(k4.a_2.a())
                        .g0(e5.a_2.b())
                        .w0(event -> onAuthenticate(vm, this, event)));
        disposables.d(
                t2.a_2.a(btnCancel).A0(k4.a_2.a()).g0(e5.a_2.b())
                        .w0(event -> onCancel(vm, event))
        );
    }

    private static void onAuthenticate(QrCodeAuthorizationViewModel vm, QrCodeAuthorizationFragment fragment, Object event) {
        vm.setOrganization(String.valueOf(fragment.etOrganization.getText()));
        // Blocks this thread until the authenticate stream ends; a non-null result is the failure
        // it ended with, and is only logged.
        Throwable throwable = vm.getErrorStream().d();
        if (throwable != null) {
            t6.a_2.d(throwable, "Failed to authenticate");
        }
    }

    private static void onCancel(QrCodeAuthorizationViewModel vm, Object event) {
        vm.clearError();
    }

    private void observeViewModel(final QrCodeAuthorizationViewModel vm) {
        final QrCodeAuthorizationFragment fragment = this;
        // Skips values that already match the field, so writing back the user's own text does not
        // reset the cursor or loop through the preference.
        disposables.d(
                vm.getOrganization()
                        .A0(e5.a_2.b())
                        .g0(k4.a_2.a())
                        .L(
                                text -> isOrganizationChanged(this, text)
                        )
                        .w0(text -> setOrganization(fragment, text))
        );
        disposables.d(
                vm.getUrl().y().A0(e5.a_2.b()).g0(k4.a_2.a())
                        .w0(url -> setUrl(fragment, url))
        );
        disposables.d(
                vm.errorMessage().y().A0(e5.a_2.b()).g0(k4.a_2.a())
                        .w0(error -> showError(fragment, error))
        );
        // These streams use a different scheduler from the organization and URL streams above;
        // keep it unless the source streams allow it.
        disposables.d(
                vm.canRequest().y().A0(e5.a_2.a()).g0(k4.a_2.a())
                        .w0(canRequest -> setAuthenticateEnabled(fragment, canRequest))
        );
        disposables.d(
                vm.isLoggingIn().y().A0(e5.a_2.a()).g0(k4.a_2.a())
                        .w0(isLoggingIn -> showLoading(fragment, isLoggingIn))
        );
        // Empty codes are dropped before formatting, because formatUserCode needs at least four
        // characters.
        disposables.d(
                vm.getUserCode()
                        .y()
                        .A0(e5.a_2.a())
                        .L(userCode -> isValidUserCode(userCode))
                        .d0(userCode -> formatUserCode(userCode))
                        .g0(k4.a_2.a())
                        .x0(
                                userCode -> setUserCode(fragment, userCode),
                                throwable -> onSwitchError(throwable)
                        )
        );
        disposables.d(
                vm.hasUserCode()
                        .y()
                        .A0(e5.a_2.a())
                        .g0(k4.a_2.a())
                        .x0(
                                codeReceived -> onCodeReceived(fragment, codeReceived),
                                throwable -> onCodeStreamError(throwable)
                        )
        );
    }

    private static boolean isOrganizationChanged(QrCodeAuthorizationFragment fragment, String text) {
        return !String.valueOf(fragment.etOrganization.getText()).equals(text);
    }

    private static void onSwitchError(Throwable err) {
        t6.a_2.d(err, "Error switching children");
    }

    private static void onCodeReceived(QrCodeAuthorizationFragment fragment, Boolean codeReceived) {
        // Target child index: 1 once a user code exists, else 0
        int nextIndex = codeReceived ? 1 : 0;
        int currentIndex = fragment.vsContent.indexOfChild(fragment.vsContent.getCurrentView());
        // The directions look reversed, but with only two children showNext and showPrevious both
        // swap to the other child. The v() check stops a switch after the fragment has left its
        // context.
        if (nextIndex < currentIndex && fragment.v() != null) {
            fragment.vsContent.showNext();
        } else if (nextIndex > currentIndex && fragment.v() != null) {
            fragment.vsContent.showPrevious();
        }
        // Cancel makes sense only while a code is on screen.
        fragment.btnCancel.setVisibility(nextIndex == 1 ? View.VISIBLE : View.GONE);
    }

    private static void onCodeStreamError(Throwable err) {
        t6.a_2.d(err, "Error switching children");
    }

    private static void setOrganization(QrCodeAuthorizationFragment fragment, String text) {
        fragment.etOrganization.setText(text);
    }

    private static void setUrl(QrCodeAuthorizationFragment fragment, String url) {
        fragment.tvUrl.setText(url);
    }

    private static void showError(QrCodeAuthorizationFragment fragment, String errorMessage) {
        fragment.tvError.setText(errorMessage);
        // An empty message hides the error view and does not leave a blank gap.
        boolean isVisible = errorMessage.length() > 0;
        fragment.tvError.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private static void setAuthenticateEnabled(QrCodeAuthorizationFragment fragment, Boolean canRequest) {
        // Comparing with true makes a null value count as disabled.
        fragment.btnAuthenticate.setEnabled(canRequest == true);
    }

    private static void showLoading(QrCodeAuthorizationFragment fragment, Boolean isLoggingIn) {
        // The button stays disabled while a login runs, so a second request cannot start.
        fragment.btnAuthenticate.setEnabled(!isLoggingIn);
        fragment.pbLogin.setEnabled(isLoggingIn);
        fragment.pbLogin.setVisibility(isLoggingIn ? View.VISIBLE : View.GONE);
    }

    private static boolean isValidUserCode(String userCode) {
        return userCode.length() > 0;
    }

    // Inserts a dash after the first four characters of the code
    private static String formatUserCode(String userCode) {
        String head = userCode.substring(0, 4);
        String tail = userCode.substring(4, userCode.length());
        return head + "-" + tail;
    }

    private static void setUserCode(QrCodeAuthorizationFragment fragment, String userCode) {
        fragment.tvCode.setText(userCode);
    }

    private void clearSubscriptions() {
        disposables.b();
        disposables.g();
    }

    // Reuses the view model kept under this screen's key, or creates and keeps a new one
    private QrCodeAuthorizationViewModel getViewModel() {
        // The view model lives in the shared store under this key, so a recreated fragment keeps
        // its state and streams.
        Object preferenceViewModel = PreferenceStore.instance.get("QRCodeAuthorizationFragment");
        // A value of another type under the key is ignored and replaced.
        if (!(preferenceViewModel instanceof QrCodeAuthorizationViewModel)) {
            preferenceViewModel = null;
        }

        if (preferenceViewModel != null) {
            return (QrCodeAuthorizationViewModel) preferenceViewModel;
        }
        Context context = v();
        if (context == null) {
            // Without a context, no view model is built and onCreateView does no binding.
            return null;
        }
        QrCodeAuthorizationViewModel newViewModel = AuthViewModelFactory.factory.create(context);
        PreferenceStore.instance.put("QRCodeAuthorizationFragment", newViewModel);
        return newViewModel;
    }

    @Override
    public void B0() {
        super.B0();
        clearViewCache();
    }

    @Override
    public void K0() {
        if (viewModel != null) {
            // Leaving this screen sets the stored sign-in method back to email and password.
            viewModel.setSignInMethodState(AuthMethod.EMAIL_PASSWORD);
        }
        super.K0();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        tvSignup.setMovementMethod(LinkMovementMethod.getInstance());
        View authenticateView = view.findViewById(R.id.btnAuthenticate);
        btnAuthenticate = (Button) authenticateView;
        View cancelView = view.findViewById(R.id.btnCancel);
        btnCancel = (Button) cancelView;
        // Runs after every view field is assigned, because binding touches those fields right
        // away.
        viewModel = getViewModel();
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return view;
    }

    @Override
    public void z0() {
        // Drops subscriptions before the base teardown so no callback reaches views that are gone.
        clearSubscriptions();
        super.z0();
    }

    public static final class Companion {
        private Companion() {
        }
        public QrCodeAuthorizationFragment create() {
            return new QrCodeAuthorizationFragment();
        }
    }
}
