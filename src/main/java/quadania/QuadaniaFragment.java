/*
 * Shows a device-approval screen that binds to a cached view model, shows a countdown ticker and a
 * localized status, and switches the title and buttons once the status stream reports approval.
 * bindViewModel is the only place subscriptions are made. It runs from onCreateView, from onResume
 * after a pause, and on each refresh click, and it disposes the previous set first each time.
 * Subscriptions are dropped on pause and on destroy. The refresh button depends on both the
 * approval state and a two-second refreshing flag, which updateTitle and reenableRefresh both
 * read.
 */
package quadania;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvaza.caltenix.R;

import java.util.LinkedHashMap;
import java.util.Map;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import io.reactivex.disposables.Disposable;

import io.reactivex.rxkotlin.DisposableKt;

import store.PreferenceStore;

public final class QuadaniaFragment extends Fragment {
    public static final Factory factory = new Factory();
    private QuadaniaViewModel viewModel;
    private CompositeDisposable disposables = new CompositeDisposable();
    private TextView tickerText;
    private TextView statusText;
    private Button logoutButton;
    private Button continueButton;
    private Button refreshButton;
    private TextView titleText;
    private RelativeLayout tickerLayout;
    /**
     * Set on the first onPause and never reset to false, so every resume after a pause rebinds.
     */
    private boolean paused;
    /**
     * True for two seconds after a refresh click, so updateTitle does not re-enable refresh while
     * the rebind settles.
     */
    private boolean refreshing;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private final void bindViewModel(QuadaniaViewModel viewModel) {
        clearDisposables();
        // A disposed CompositeDisposable immediately disposes anything added to it later, so each
        // bind needs a new container.
        this.disposables = new CompositeDisposable();

        Disposable pollingDisposable = viewModel.startStatusPolling();
        DisposableKt.addTo(pollingDisposable, this.disposables);

        // startTicker resets the view model's approved flag to false, and both the ticker and the
        // polling loop check that flag before each tick.
        Disposable tickerDisposable = viewModel.startTicker();
        DisposableKt.addTo(tickerDisposable, this.disposables);

        // Calls updateTitle on the main thread, and only when the approved value actually changes.
        Disposable titleDisposable = viewModel
                .isApproved()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(approved -> updateTitle(this, approved));
        DisposableKt.addTo(titleDisposable, disposables);

        // Action to perform on ticker change
        Disposable tickerChangeDisposable = viewModel.getTickerStream()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> updateTicker(this, value));
        DisposableKt.addTo(tickerChangeDisposable, this.disposables);

        // Actions to perform on status stream changes
        Disposable statusDisposable = viewModel.getStatusStream()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3L)
                .subscribe(
                    status -> updateStatus(this, status),
                    error -> logStatusError(error)
                );
        // The status chain above resubscribes up to three times on error before logStatusError
        // runs, after which the status text stops updating until the next bind.
        DisposableKt.addTo(statusDisposable, this.disposables);

        // Clicks are observed on the main thread, as view listeners require, and the approval
        // Completable runs on the computation scheduler. An error ends the stream, so later clicks
        // are ignored until the next bind.
        Disposable continueDisposable = RxView.clicks(this.continueButton)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .flatMapCompletable(it -> continueAction(viewModel, it))
                .subscribe(
                    () -> noOpContinue(),
                    error -> logContinueError(error)
                );
        DisposableKt.addTo(continueDisposable, this.disposables);

        // Follows the same pattern as continue, but the action clears all settings through the
        // view model's logout.
        Disposable logoutDisposable = RxView.clicks(this.logoutButton)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .flatMapCompletable(it -> logoutAction(this, viewModel, it))
                .subscribe(
                        () -> noOpAction(),
                        error -> logLogoutError(error)
                );
        DisposableKt.addTo(logoutDisposable, this.disposables);
    }

    private static final CompletableSource logoutAction(QuadaniaFragment fragment, QuadaniaViewModel quadaniaViewModel, Object it) {
        Context context = fragment.getContext();
        return context != null ? quadaniaViewModel.logout(context) : null;
    }

    private static final void noOpAction() {
    }

    private static final void logLogoutError(Throwable th) {
        Timber.e(th, "Error logging out");
    }

    /**
     * Approved true shows the approved title, enables continue, disables refresh and hides the
     * ticker by setting its alpha to zero. False shows the quadania title, disables continue and
     * enables refresh unless a refresh is in progress. For example, approved false with refreshing
     * true leaves refresh disabled.
     */
    private static final void updateTitle(QuadaniaFragment fragment, Boolean approved) {
        int titleRes;
        if (Boolean.TRUE.equals(approved)) {
            titleRes = R.string.string_quadania_title_approved;
        } else {
            titleRes = R.string.string_quadania_title_quadania;
        }
        fragment.titleText.setText(fragment.getString(titleRes));
        fragment.continueButton.setEnabled(approved);
        fragment.refreshButton.setEnabled(!approved && !fragment.refreshing);
        if (approved) {
            fragment.tickerLayout.setAlpha(0.0f);
        }
    }

    private static final void updateTicker(QuadaniaFragment fragment, String value) {
        fragment.tickerText.setText(value);
    }

    /**
     * Maps the raw status string to its string resource by matching it against the enum values. An
     * empty or unrecognized status sets the text to an empty string.
     */
    private static final void updateStatus(QuadaniaFragment fragment, String status) {
        String text;
        if (QuadaniaStatus.OVER_PLAN_USER_DEVICES.getValue().equals(status)) {
            text = fragment.getString(R.string.string_quadania_status_over_plan_user_devices_quadania);
        } else if (QuadaniaStatus.ACTIVATION_REQUIRED.getValue().equals(status)) {
            text = fragment.getString(R.string.string_quadania_status_activation_required_quadania);
        } else if (QuadaniaStatus.OVER_PLAN_CONCURRENT_CONNECTIONS.getValue().equals(status)) {
            text = fragment.getString(R.string.string_quadania_status_over_plan_concurrent_connections_quadania);
        } else if (QuadaniaStatus.ADMIN_APPROVAL_REQUIRED.getValue().equals(status)) {
            text = fragment.getString(R.string.string_quadania_status_admin_approval_required_quadania);
        } else if (QuadaniaStatus.NOT_QUADANIA.getValue().equals(status)) {
            text = fragment.getString(R.string.string_quadania_status_not_quadania);
        } else {
            text = "";
        }
        fragment.statusText.setText(text);
    }

    private static final void logStatusError(Throwable th) {
        Timber.e(th, "Error getting quadania status");
    }

    private static final CompletableSource continueAction(QuadaniaViewModel viewModel, Object it) {
        return viewModel.approveDevice();
    }

    private static final void noOpContinue() {
    }

    private static final void logContinueError(Throwable th) {
        Timber.e(th, "Error continuing to content");
    }

    private final void clearDisposables() {
        this.disposables.dispose();
        this.disposables.clear();
    }

    /**
     * Reuses a view model cached in PreferenceStore under this fragment's key, so its state
     * outlives view recreation. It creates and stores a new one only when none is cached, and
     * returns null when there is no context, in which case nothing gets bound.
     */
    private final QuadaniaViewModel obtainViewModel() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        String key = "QuadaniaFragment";

        Object existing = store.get(key);
        QuadaniaViewModel existingModel = existing instanceof QuadaniaViewModel ? (QuadaniaViewModel) existing : null;
        if (existingModel != null) {
            return existingModel;
        } else {
            Context context = getContext();
            if (context == null) {
                return null;
            } else {
                QuadaniaViewModel created = QuadaniaViewModelFactory.INSTANCE.createViewModel(context);
                store.put(key, created);
                return created;
            }
        }
    }

    private final void setupRefreshButton() {
        View view = this.refreshButton;
        view.setOnClickListener(onRefreshClick(this));
    }

    /**
     * A refresh click resets the ticker display to 30 and rebinds, which restarts polling with an
     * interval that has no initial delay. It then disables the button for 2000 ms.
     */
    private static final View.OnClickListener onRefreshClick(QuadaniaFragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                fragment.refreshing = true;
                QuadaniaViewModel vm = fragment.viewModel;
                if (vm != null) {
                    vm.resetTicker();
                    fragment.bindViewModel(vm);
                }

                View disabledButton = fragment.refreshButton;
                disabledButton.setEnabled(false);

                // A Handler built with no arguments uses the calling thread's looper, and onClick
                // runs on the main thread, so the delayed re-enable runs there too.
                Handler handler = new Handler();
                handler.postDelayed(() -> reenableRefresh(fragment), 2000L);
            }
        };
    }

    /**
     * Refresh comes back only if continue is disabled, which means the device is not approved. If
     * approval arrived during the delay, refresh stays off.
     */
    private static final void reenableRefresh(QuadaniaFragment fragment) {
        fragment.refreshing = false;

        View refreshButton = fragment.refreshButton;
        View contnueButton = fragment.continueButton;

        refreshButton.setEnabled(!contnueButton.isEnabled());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Marks the fragment as paused and drops its subscriptions. onResume uses that flag to rebind only
     * after a real pause, not on the first resume after onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        clearDisposables();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.paused) {
            QuadaniaViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                bindViewModel(viewModel);
            }
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_quadania, container, false);
        View findViewById = view.findViewById(R.id.txtQuadaniaStatusTitle);
        this.titleText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.txtQuadaniaStatus);
        this.statusText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.txtTicker);
        this.tickerText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.tickerLayout);
        this.tickerLayout = (RelativeLayout) findViewById4;
        View findViewById5 = view.findViewById(R.id.btnLogout);
        this.logoutButton = (Button) findViewById5;
        View findViewById6 = view.findViewById(R.id.btnContinue);
        this.continueButton = (Button) findViewById6;
        View findViewById7 = view.findViewById(R.id.btnRefresh);
        this.refreshButton = (Button) findViewById7;

        // Both action buttons start disabled, and the first isApproved emission from bindViewModel
        // sets their real state.
        Button continueButton = this.continueButton;
        continueButton.setEnabled(false);

        Button refreshButton = this.refreshButton;
        refreshButton.setEnabled(false);

        setupRefreshButton();

        QuadaniaViewModel created = obtainViewModel();
        this.viewModel = created;
        if (created != null) {
            bindViewModel(created);
        }

        return view;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Returns a new fragment on each call, with no arguments bundle set.
         */
        public final QuadaniaFragment create() {
            return new QuadaniaFragment();
        }
    }

    public static QuadaniaFragment create() {
        return factory.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing an already disposed container has no effect, so this call is harmless after
        // onPause has already cleared the subscriptions.
        clearDisposables();
    }
}
