/*
 * Wraps a single blocking fetchKitToken call on the API client as an RxJava Single. Each
 * subscription builds a new AccessTokenFetcher and hands it to the observer as its disposable
 * through onSubscribe. It then calls deliverResult on the fetcher, so the request runs on the
 * thread that subscribes. The fetcher supplies only computeResult, which packs either the fetched
 * token or the thrown exception into a Pair for the inherited SingleResultEmitter.
 */
package app.service;

import api.client.ApiClient;
import app.model2.AccessToken;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

// Fetches an AccessToken from the service for the given access token string.
public final class AccessTokenObservable extends Single<AccessToken> {
    private final ApiClient service;
    private final String accessToken;
    public AccessTokenObservable(ApiClient service, String accessToken) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        this.service = service;
        this.accessToken = accessToken;
    }
    private final class AccessTokenFetcher extends SingleResultEmitter<AccessToken> {
        private final ApiClient service;
        private final String accessToken;
        public AccessTokenFetcher(SingleObserver<? super AccessToken> observer, ApiClient service, String accessToken) {
            super(observer);
            Intrinsics.checkNotNullParameter(observer, "observer");
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(accessToken, "accessToken");
            this.service = service;
            this.accessToken = accessToken;
        }
        /**
         * On success the pair is (token, null) and on failure it is (null, exception), so an
         * Exception is never thrown out of this method.
         */
        @Override
        public Pair<AccessToken, Exception> computeResult() {
            try {
                // The token string is passed to fetchKitToken; any exception becomes the pair's
                // error side.
                AccessToken value = this.service.fetchKitToken(this.accessToken);
                return new Pair<>(value, null);
            } catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }
    }
    @Override
    protected void subscribeActual(SingleObserver<? super AccessToken> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        SingleResultEmitter<AccessToken> fetcher = new AccessTokenFetcher(observer, this.service, this.accessToken);
        // onSubscribe comes before deliverResult, so the observer already holds the disposable
        // when the blocking request starts and can dispose it from inside onSubscribe.
        observer.onSubscribe(fetcher);
        fetcher.deliverResult();
    }
}
