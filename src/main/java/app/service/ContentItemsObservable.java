/*
 * Runs one blocking listMissionPackages call on the API client and delivers the list to a Single
 * observer. subscribeActual creates a ContentItemsSubscriber, passes it to the observer through
 * onSubscribe, and then calls fetchContentItems on the same thread, so subscribing blocks until
 * the request returns. Disposing only sets a flag: the request is not interrupted, but its result
 * or error is dropped once the flag is set.
 */
package app.service;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.ContentItem;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Fetches the list of content items from the service.
public final class ContentItemsObservable extends Single {
    private final ApiClient service;
    public ContentItemsObservable(ApiClient service) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
    private final class ContentItemsSubscriber implements Disposable {
        private final ApiClient service;
        private final SingleObserver<? super List<ContentItem>> observer;
        /**
         * Set by dispose, possibly from another thread, and read before each delivery; the
         * AtomicBoolean makes that write visible to the fetching thread.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public ContentItemsSubscriber(ApiClient service, SingleObserver<? super List<ContentItem>> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        public final void fetchContentItems() {
            try {
                List<ContentItem> items = this.service.listMissionPackages();
                // The check runs after the call returns, so a dispose made while the request is in
                // flight drops the list instead of cancelling the request.
                if (!isDisposed()) {
                    this.observer.onSuccess(items);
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
    protected void subscribeActual(SingleObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        ContentItemsObservable.ContentItemsSubscriber subscriber;
        subscriber = new ContentItemsObservable.ContentItemsSubscriber(this.service, observer);
        // Called before the fetch, so a dispose made inside onSubscribe already suppresses both
        // onSuccess and onError.
        observer.onSubscribe(subscriber);
        subscriber.fetchContentItems();
    }
}
