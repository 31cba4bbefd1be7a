/*
 * Wraps one blocking authorizeOrgUser call, made with the device info and event id stored at
 * construction, as a Single of DeviceCodeResponse. Each subscription gets its own
 * DeviceRegistrationSubscriber, which is handed to the observer through onSubscribe before
 * registerDevice runs on the subscribing thread. The subscriber's disposed flag only suppresses
 * delivery of the response or the error; it does not stop the request. The event id may be null,
 * and the second constructor can supply that null from a bit mask.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.DeviceCodeResponse;
import app.model2.OsInfo;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// Registers a device with the API using device info and an optional event id.
public final class DeviceRegistrationObservable extends Single<DeviceCodeResponse> {

    private final ApiClient service;
    private final OsInfo deviceInfo;
    /**
     * May be null; it is not checked and is passed unchanged to authorizeOrgUser on every
     * subscription.
     */
    private final String eventId;

    public DeviceRegistrationObservable(ApiClient service, OsInfo deviceInfo, String eventId) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.service = service;
        this.deviceInfo = deviceInfo;
        this.eventId = eventId;
    }

    // Default-argument constructor: when bit 4 of the mask is set, the event id defaults to null.
    public DeviceRegistrationObservable(ApiClient service, OsInfo deviceInfo, String eventId, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 4 corresponds to the third parameter, eventId; other bits are ignored since the
        // remaining parameters have no defaults.
        this(service, deviceInfo, (defaultsMask & 4) != 0 ? null : eventId);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super DeviceCodeResponse> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DeviceRegistrationSubscriber subscriber = new DeviceRegistrationSubscriber(this.service, observer);
        // onSubscribe runs before registerDevice, so a dispose made inside onSubscribe is already
        // seen when the response or error comes back.
        observer.onSubscribe(subscriber);
        subscriber.registerDevice(this.deviceInfo, this.eventId);
    }

    private final class DeviceRegistrationSubscriber implements Disposable {

        private final ApiClient service;
        private final SingleObserver<? super DeviceCodeResponse> observer;
        /**
         * Written by dispose from any thread and read after the blocking call returns, just before
         * onSuccess or onError.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);

        public DeviceRegistrationSubscriber(ApiClient service, SingleObserver<? super DeviceCodeResponse> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }

        public final void registerDevice(OsInfo deviceInfo, String eventId) {
            Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
            try {
                // The subscribing thread waits here; a response that arrives after dispose is
                // dropped, and any Exception thrown is routed to onError under the same disposed
                // check.
                DeviceCodeResponse resp = this.service.authorizeOrgUser(deviceInfo, eventId);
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
}
