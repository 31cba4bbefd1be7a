package quadania;

import android.content.Context;

import app.session.SettingsReset;

import app.data.AuthService;
import app.data.PreferenceProvider;

import app.model.Optional;

import io.reactivex.Observable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import com.jakewharton.rxrelay2.BehaviorRelay;

/**
 * Tracks whether the device has left the quadania state. Both the status poll and the countdown
 * ticker stop emitting once it is approved, and both subjects start with an empty string.
 */
public final class QuadaniaViewModel {
    private final PreferenceProvider preferences;
    private final Observable<Optional<AuthService>> serviceStream;
    /**
     * Set only by handleStatusUpdate when a non-empty, non-quadania status arrives. startTicker
     * resets it to false.
     */
    private final AtomicBoolean approved = new AtomicBoolean();
    private final BehaviorRelay<String> statusSubject = BehaviorRelay.createDefault("");
    private final BehaviorRelay<String> tickerSubject = BehaviorRelay.createDefault("");

    public QuadaniaViewModel(PreferenceProvider preferencesProvider, Observable<Optional<AuthService>> serviceStream) {
        this.preferences = preferencesProvider;
        this.serviceStream = serviceStream;
    }

    private static final AuthService unwrapServiceProvider(Optional it) {
        Object value = it.getValue();
        Objects.requireNonNull(value);
        return (AuthService) value;
    }

    /**
     * A failed refresh is logged and turned into an empty string, so the polling chain keeps
     * running instead of ending with an error.
     */
    private static final String fetchStatusUpdate(Long tick, AuthService serviceProvider) {
        String updatedStatus;
        try {
            Timber.d("Checking for quadania status update");
            updatedStatus = serviceProvider.getTokenService().refreshToken();
        } catch (Exception e) {
            Timber.e(e, "Error getting updated refresh token");
            updatedStatus = "";
        }
        return updatedStatus;
    }

    /**
     * Any status that is not one of the four quadania values counts as approval, except the
     * empty string from a failed refresh. The status is always republished either way.
     */
    private static final void handleStatusUpdate(QuadaniaViewModel viewModel, String status) {
        QuadaniaStatus.Companion companion = QuadaniaStatus.companion;
        if (companion.isQuadaniaStatus(status)) {
            Timber.d("Device is quadania");
        } else if (status.length() > 0) {
            Timber.d("Device is approved");
            viewModel.approved.set(true);
        }
        viewModel.statusSubject.accept(status);
    }

    private static final boolean isNotApprovedFilter(QuadaniaViewModel viewModel, Long it) {
        return !viewModel.approved.get();
    }

    /**
     * Maps the elapsed second count onto a countdown within a 30 second cycle. For example, tick 0
     * gives 30, tick 29 gives 1 and tick 31 gives 29.
     */
    private static final Long remainingSeconds(Long tick) {
        return 30L - (tick.longValue() % 30);
    }

    private static final void onTick(QuadaniaViewModel viewModel, Long value) {
        viewModel.publishTicker(value.longValue());
    }

    private final void publishTicker(long value) {
        this.tickerSubject.accept(String.valueOf(value));
    }

    /**
     * Stores the not-quadania value in preferences. It then clears the subject so that
     * getStatusStream falls back to the stored value.
     */
    private static final void onApproved(QuadaniaViewModel viewModel) {
        Timber.d("Device has been approved");
        viewModel.preferences.setString("tc_device_quadania_status", QuadaniaStatus.NOT_QUADANIA.getValue());
        viewModel.statusSubject.accept("");
    }

    /**
     * Empty counts as still quadania, so the UI stays locked until a real non-quadania
     * status is known.
     */
    private static final Boolean isApprovedStatus(String status) {
        QuadaniaStatus.Companion companion = QuadaniaStatus.companion;
        return !companion.isQuadaniaStatus(status) && status.length() > 0;
    }

    private static final String pickStatus(String preferencesStatus, String subjectStatus) {
        return subjectStatus.length() > 0 ? subjectStatus : preferencesStatus;
    }

    private static final void logoutAndClear(Context context) {
        Timber.d("Logging out and clearing all settings");
        SettingsReset.INSTANCE.clearAllSettings(context);
    }

    private static final void logRefreshError(Throwable e) {
        Timber.e(e, "Error with updating the refresh token");
    }

    private static final boolean isNotApproved(QuadaniaViewModel viewModel, Long it) {
        return !viewModel.approved.get();
    }

    private static final boolean isPresent(Optional it) {
        return it.isPresent();
    }

    /**
     * Shows the full 30 again right away, without waiting for the next tick.
     */
    public final void resetTicker() {
        publishTicker(30L);
    }

    /**
     * Clears approval first. Without this, a ticker restarted after approval would filter out
     * every tick.
     */
    public final Disposable startTicker() {
        this.approved.set(false);
        QuadaniaViewModel viewModel = this;
        // Counts down the seconds of each 30 second cycle
        Disposable subscribe = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .takeWhile(l -> isNotApprovedFilter(viewModel, l))
                .subscribeOn(Schedulers.io())
                .map(QuadaniaViewModel::remainingSeconds)
                .observeOn(Schedulers.io())
                .subscribe(value -> onTick(viewModel, value));
        return subscribe;
    }

    public final Completable approveDevice() {
        QuadaniaViewModel viewModel = this;
        Completable fromAction = Completable.fromAction(() -> onApproved(viewModel));
        return fromAction;
    }

    /**
     * Emits true when the status is known and is not quadania. The title code treats that as
     * approved.
     */
    public final Observable<Boolean> isApproved() {
        Observable<Boolean> map = getStatusStream().hide().map(QuadaniaViewModel::isApprovedStatus);
        return map;
    }

    public final Observable<String> getStatusStream() {
        // A non-empty status from the subject takes precedence over the stored one
        Observable<String> combineLatest = Observable.combineLatest(
                this.preferences.observeString("tc_device_quadania_status", ""),
                this.statusSubject,
                (s1, s2) -> pickStatus(s1, s2)
        );
        return combineLatest;
    }

    public final Observable<String> getTickerStream() {
        Observable<String> hide = this.tickerSubject.hide();
        return hide;
    }

    public final Completable logout(Context context) {
        Completable fromAction = Completable.fromAction(() -> logoutAndClear(context));
        return fromAction;
    }

    /**
     * The interval starts at 0, so the first check happens immediately. Each tick pairs with the
     * latest present AuthService. No request is made until the service stream has emitted a
     * present value.
     */
    public final Disposable startStatusPolling() {
        QuadaniaViewModel viewModel = this;

        // Every 30 seconds the token is refreshed with the latest available service to get the status
        Disposable disposable = Observable.interval(0L, 30L, TimeUnit.SECONDS)
                .takeWhile(tick -> isNotApproved(viewModel, tick))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .withLatestFrom(
                        serviceStream
                                .filter(optional -> isPresent(optional))
                                .map(optional -> unwrapServiceProvider(optional)),
                        (tick, authService) -> fetchStatusUpdate(tick, authService)
                )
                .subscribe(
                    status -> handleStatusUpdate(viewModel, status),
                    error -> logRefreshError(error)
                );

        return disposable;
    }
}
