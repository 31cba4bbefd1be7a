/*
 * Makes one blocking pollDeviceToken call per subscription and delivers the PollResponse to a
 * Single observer. subscribeActual hands a PollingTokenSubscriber to the observer through
 * onSubscribe and then runs pollToken on the subscribing thread. When the call throws a
 * DeviceAuthException whose error equals the AUTHORIZATION_PENDING or SLOW_DOWN code, nothing is
 * delivered, so that Single neither succeeds nor fails. Any other exception goes to onError unless
 * the subscriber was disposed.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.DeviceAuthException;
import api.client.OAuthErrorCode;
import api.client.PollResponse;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Polls the API for a device token; "authorization pending" and "slow down" errors are not passed on.
public final class PollingTokenObservable extends Single<PollResponse> {
    private final ApiClient service;
    public PollingTokenObservable(ApiClient service) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
    private final class PollingTokenSubscriber implements Disposable {
        private final ApiClient service;
        private final SingleObserver<? super PollResponse> observer;
        /**
         * Set by dispose from any thread and read after the poll returns, before either onSuccess
         * or onError.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public PollingTokenSubscriber(ApiClient service, SingleObserver<? super PollResponse> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        public final void pollToken() {
            try {
                PollResponse resp = this.service.pollDeviceToken();
                if (!isDisposed()) {
                    this.observer.onSuccess(resp);
                }
            } catch (DeviceAuthException dax) {
                if (!isDisposed() && !Intrinsics.areEqual(dax.getError(), OAuthErrorCode.AUTHORIZATION_PENDING.getCode()) && !Intrinsics.areEqual(dax.getError(), OAuthErrorCode.SLOW_DOWN.getCode())) {
                    this.observer.onError(dax);
                }
            } catch (Exception ex) {
                if (!isDisposed()) {
                    this.observer.onError(ex);
                }
            }
        }
        @Override
        public void dispose() {
            this.disposed.set(true);
        }
        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }
    }
    @Override
    protected void subscribeActual(SingleObserver<? super PollResponse> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        PollingTokenObservable.PollingTokenSubscriber subscriber = new PollingTokenSubscriber(this.service, observer);
        // onSubscribe runs before the poll, so a dispose made inside it already suppresses the
        // outcome.
        observer.onSubscribe(subscriber);
        subscriber.pollToken();
    }
}
