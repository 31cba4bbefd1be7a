/*
 * Wraps one blocking listKits call on the API client as a Single of a session list. Each
 * subscription creates a PackagesFetcher, hands it to the observer through onSubscribe, and then
 * calls deliverResult on the same thread. The fetcher's computeResult packs the list or the thrown
 * exception into a Pair for the inherited SingleResultEmitter.
 */
package app.service;

import java.util.List;

import api.client.ApiClient;
import app.model2.Session;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

// Fetches the list of sessions from the service.
public final class PackagesObservable extends Single<List<Session>> {
    private final ApiClient service;
    public PackagesObservable(ApiClient service) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
    private final class PackagesFetcher extends SingleResultEmitter<List<Session>> {
        private final ApiClient service;
        public PackagesFetcher(SingleObserver<? super List<Session>> observer, ApiClient service) {
            super(observer);
            Intrinsics.checkNotNullParameter(observer, "observer");
            Intrinsics.checkNotNullParameter(service, "service");
            this.service = service;
        }
        @Override
        public Pair<List<Session>, Exception> computeResult() {
            try {
                List<Session> value = this.service.listKits();
                return new Pair<>(value, null);
            } catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }
    }
    @Override
    protected void subscribeActual(SingleObserver<? super List<Session>> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        PackagesObservable.PackagesFetcher fetcher;
        fetcher = new PackagesFetcher(observer, this.service);
        // The observer gets the disposable before the blocking listKits call starts.
        observer.onSubscribe(fetcher);
        fetcher.deliverResult();
    }
}
