/*
 * Exchanges user credentials, device info and an optional event id for an AuthResponse in one
 * blocking loginWithPassword call per subscription. subscribeActual creates a
 * TokenExchangeSubscriber, hands it to the observer through onSubscribe, and then calls
 * exchangeToken with the stored values on the same thread. The subscriber keeps only the client
 * and observer; the request arguments come from the outer instance each time. Disposing sets a
 * flag that drops the response or error but does not stop the request.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.AuthResponse;
import api.client.TokenPair;
import app.model2.OsInfo;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Exchanges the user's credentials and device info for an auth response via the service.
public final class TokenExchangeObservable extends Single<AuthResponse> {
    private final ApiClient service;
    private final TokenPair userCredentials;
    private final OsInfo deviceInfo;
    /**
     * Unlike the other arguments, this one is not null-checked; null is passed to
     * loginWithPassword as is.
     */
    private final String eventId;
    public TokenExchangeObservable(ApiClient service, TokenPair userCredentials, OsInfo deviceInfo, String eventId) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(userCredentials, "userCredentials");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.service = service;
        this.userCredentials = userCredentials;
        this.deviceInfo = deviceInfo;
        this.eventId = eventId;
    }
    private final class TokenExchangeSubscriber implements Disposable {
        private final ApiClient service;
        private final SingleObserver<? super AuthResponse> observer;
        /**
         * Set by dispose from any thread and read after the login call returns, before either
         * callback.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public TokenExchangeSubscriber(ApiClient service, SingleObserver<? super AuthResponse> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        public final void exchangeToken(TokenPair userCredentials, OsInfo deviceInfo, String eventId) {
            Intrinsics.checkNotNullParameter(userCredentials, "userCredentials");
            Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
            try {
                // The subscribing thread waits here until the login returns or throws; any
                // Exception is routed to onError.
                AuthResponse resp = this.service.loginWithPassword(userCredentials, deviceInfo, eventId);
                // Checked after the call rather than before it, so a dispose during the request
                // still stops delivery.
                if (!isDisposed()) {
                    this.observer.onSuccess(resp);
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
    protected void subscribeActual(SingleObserver<? super AuthResponse> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        TokenExchangeObservable.TokenExchangeSubscriber subscriber;
        subscriber = new TokenExchangeObservable.TokenExchangeSubscriber(this.service, observer);
        // onSubscribe first gives the observer its disposable before the blocking exchange begins,
        // so it can dispose early and no callback follows.
        observer.onSubscribe(subscriber);
        subscriber.exchangeToken(this.userCredentials, this.deviceInfo, this.eventId);
    }
}
