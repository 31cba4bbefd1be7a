/*
 * Wraps one blocking fetchGroup call for a fixed group id as a Single of Slot. subscribeActual
 * creates a GroupFetchSubscriber, hands it to the observer through onSubscribe, and then runs
 * fetchGroup on the subscribing thread. Disposing sets a flag that drops the result or error once
 * the call returns; the request itself runs to completion.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import app.model2.Slot;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Fetches the group with the given id from the service.
public final class GroupFetchObservable extends Single<Slot> {
    private final ApiClient service;
    private final String groupId;
    public GroupFetchObservable(ApiClient service, String groupId) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        this.service = service;
        this.groupId = groupId;
    }
    private final class GroupFetchSubscriber implements Disposable {
        private final ApiClient service;
        private final String groupId;
        private final SingleObserver<? super Slot> observer;
        /**
         * Written by dispose, possibly from another thread, and read after the fetch returns; the
         * AtomicBoolean makes the write visible across threads.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public GroupFetchSubscriber(ApiClient service, String groupId, SingleObserver<? super Slot> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(groupId, "groupId");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.groupId = groupId;
            this.observer = observer;
        }
        public final void fetchGroup() {
            try {
                Slot group = this.service.fetchGroup(this.groupId);
                // Checked after the call rather than before it, so a dispose made during the
                // request still suppresses the result.
                if (!isDisposed()) {
                    this.observer.onSuccess(group);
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
    protected void subscribeActual(SingleObserver<? super Slot> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        GroupFetchObservable.GroupFetchSubscriber subscriber = new GroupFetchSubscriber(this.service, this.groupId, observer);
        // The observer receives its disposable before the blocking fetch starts, so it can dispose
        // from inside onSubscribe and no result is delivered.
        observer.onSubscribe(subscriber);
        subscriber.fetchGroup();
    }
}
