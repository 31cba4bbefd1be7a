package app.service;

import app.model2.Connection;
import io.reactivex.Observable;
import io.reactivex.Observer;
import kotlin.jvm.internal.Intrinsics;

// Emits each text message received on the group connection.
public final class GroupNameObservable extends Observable<String> {

    private final Connection groupServices;

    public GroupNameObservable(Connection groupServices) {
        super();
        Intrinsics.checkNotNullParameter(groupServices, "groupServices");
        this.groupServices = groupServices;
    }

    @Override
    protected void subscribeActual(Observer<? super String> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        GroupSubscriber subscriber = new GroupNameSubscriber(this.groupServices, observer);
        // The observer gets its disposable before the subscriber is passed to the connection, so
        // no text arrives ahead of onSubscribe.
        observer.onSubscribe(subscriber);
        this.groupServices.addListener(subscriber);
    }

    private final class GroupNameSubscriber extends GroupSubscriber<String> {

        public GroupNameSubscriber(Connection groupServices, Observer<? super String> observer) {
            super(groupServices, observer);
            Intrinsics.checkNotNullParameter(groupServices, "groupServices");
            Intrinsics.checkNotNullParameter(observer, "observer");
        }

        // Emits the incoming text to the observer if not disposed.
        @Override
        public void onText(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            if (!isDisposed()) {
                // No null check on the observer value is needed since data was checked above.
                getObserver().onNext(data);
            }
        }
    }
}
