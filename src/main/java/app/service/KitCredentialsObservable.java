/*
 * Wraps one blocking loginWithCredentials call, using the kit credentials given at construction,
 * as a Single of AuthResponse. Each subscription creates a KitCredentialsFetcher and hands it to
 * the observer through onSubscribe. It then calls deliverResult on it, so the login runs on the
 * subscribing thread. The fetcher's computeResult turns the call's outcome into a Pair that the
 * inherited SingleResultEmitter delivers.
 */
package app.service;

import api.client.ApiClient;
import api.client.AuthResponse;
import api.client.Credentials;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

// Fetches an AuthResponse from the service by exchanging kit credentials.
public final class KitCredentialsObservable extends Single<AuthResponse> {
    private final ApiClient service;
    private final Credentials kitCredentials;
    public KitCredentialsObservable(ApiClient service, Credentials kitCredentials) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(kitCredentials, "kitCredentials");
        this.service = service;
        this.kitCredentials = kitCredentials;
    }
    private final class KitCredentialsFetcher extends SingleResultEmitter<AuthResponse> {
        private final ApiClient service;
        private final Credentials kitCredentials;
        public KitCredentialsFetcher(ApiClient service, Credentials kitCredentials, SingleObserver<? super AuthResponse> observer) {
            super(observer);
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(kitCredentials, "kitCredentials");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.kitCredentials = kitCredentials;
        }
        /**
         * Success yields (response, null) and an Exception yields (null, exception), so failures
         * travel inside the pair instead of being thrown.
         */
        @Override
        public Pair<AuthResponse, Exception> computeResult() {
            try {
                AuthResponse value = this.service.loginWithCredentials(this.kitCredentials);
                return new Pair<>(value, null);
            } catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }
    }
    @Override
    protected void subscribeActual(SingleObserver<? super AuthResponse> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        SingleResultEmitter<AuthResponse> fetcher = new KitCredentialsFetcher(this.service, this.kitCredentials, observer);
        // onSubscribe comes first so the observer holds the disposable before the login request
        // starts.
        observer.onSubscribe(fetcher);
        fetcher.deliverResult();
    }
}
