/*
 * subscribeActual gives the observer a GroupOpenSubscriber, registers it as a connection listener,
 * and only then calls emitOpenState, which reads isOpen() from the connection. Open and close
 * events reach the observer through emitValue, and both that path and the initial read set the
 * same emitted flag under one lock. Whichever path takes the lock first decides whether the
 * initial read is emitted at all.
 */
package app.service;

import app.model2.Connection;
import io.reactivex.Observable;
import io.reactivex.Observer;
import kotlin.jvm.internal.Intrinsics;

// Emits whether the group connection is open: the current state on subscribe unless an event came first,
// then true on open and false on close. Close errors are passed on to the observer when enabled.
public final class GroupOpenObservable extends Observable<Boolean> {
    private final Connection groupServices;
    /**
     * When true, onClose with a non-null error ends the stream with onError; when false, every
     * close emits false and the stream goes on.
     */
    private final boolean enabled;
    public GroupOpenObservable(Connection groupServices, boolean enabled) {
        super();
        Intrinsics.checkNotNullParameter(groupServices, "groupServices");
        this.groupServices = groupServices;
        this.enabled = enabled;
    }
    private final class GroupOpenSubscriber extends GroupSubscriber<Boolean> {
        /**
         * Guarded by lock; once any value has gone out, emitOpenState emits nothing, so the
         * initial read never follows a live event.
         */
        private boolean emitted;
        private final Object lock = new Object();
        public GroupOpenSubscriber(Connection groupServices, Observer<? super Boolean> observer) {
            super(groupServices, observer);
            Intrinsics.checkNotNullParameter(groupServices, "groupServices");
            Intrinsics.checkNotNullParameter(observer, "observer");
        }
        private final void emitValue(boolean isOpen) {
            synchronized (this.lock) {
                this.emitted = true;
                getObserver().onNext(isOpen);
            }
        }
        @Override
        public void onOpen() {
            if (!isDisposed()) {
                emitValue(true);
            }
        }
        @Override
        public void onClose(Throwable error) {
            if (!isDisposed()) {
                // Example: with enabled false, a close caused by an error still emits false; with
                // enabled true, a close with a null error also emits false.
                if (error != null && GroupOpenObservable.this.enabled) {
                    getObserver().onError(error);
                } else {
                    emitValue(false);
                }
            }
        }
        public final void emitOpenState() {
            synchronized (this.lock) {
                if (!this.emitted) {
                    this.emitted = true;
                    getObserver().onNext(getGroupServices().isOpen());
                }
            }
        }
    }
    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        GroupOpenObservable.GroupOpenSubscriber serviceListener = new GroupOpenSubscriber(this.groupServices, observer);
        observer.onSubscribe(serviceListener);
        // The listener is added before the initial read, so an event arriving in between is not
        // lost, and the emitted flag then stops the possibly stale read from following it.
        this.groupServices.addListener(serviceListener);
        serviceListener.emitOpenState();
    }
}
