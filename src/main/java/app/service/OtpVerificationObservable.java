/*
 * Submits a one-time code and callback URL to the API in one blocking call per subscription and
 * delivers the AuthResponse to a Single observer. subscribeActual creates an OtpSubscriber, hands
 * it to the observer through onSubscribe, and then calls verifyOtp with the stored values on the
 * same thread. The subscriber's disposed flag only suppresses delivery: the request still runs,
 * and its response or error is dropped if dispose was called first.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.AuthResponse;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Verifies a one-time password against the API and emits the resulting auth response.
public final class OtpVerificationObservable extends Single<AuthResponse> {
    private final ApiClient service;
    private final String otpCode;
    /**
     * Required non-null like otpCode; both are stored once and sent again on every subscription,
     * so resubscribing repeats the submission with the same code.
     */
    private final String callbackUrl;
    public OtpVerificationObservable(ApiClient service, String otpCode, String callbackUrl) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(otpCode, "otpCode");
        Intrinsics.checkNotNullParameter(callbackUrl, "callbackUrl");
        this.service = service;
        this.otpCode = otpCode;
        this.callbackUrl = callbackUrl;
    }
    private final class OtpSubscriber implements Disposable {
        private final ApiClient service;
        private final SingleObserver<? super AuthResponse> observer;
        /**
         * Set by dispose from any thread and read after submitOtpCode returns; it has no effect on
         * the request already in flight.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public OtpSubscriber(ApiClient service, SingleObserver<? super AuthResponse> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        public final void verifyOtp(String otpCode, String callbackUrl) {
            Intrinsics.checkNotNullParameter(otpCode, "otpCode");
            Intrinsics.checkNotNullParameter(callbackUrl, "callbackUrl");
            try {
                // The OTP code and callback URL go to submitOtpCode; the call blocks the
                // subscribing thread.
                AuthResponse resp = this.service.submitOtpCode(otpCode, callbackUrl);
                // Checked only after the blocking call returns, so disposing mid-request drops the
                // response instead of cancelling it.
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
        OtpVerificationObservable.OtpSubscriber subscriber;
        subscriber = new OtpSubscriber(this.service, observer);
        observer.onSubscribe(subscriber);
        // The subscriber holds only the client and observer; the code and URL are passed in here
        // from the outer instance on each subscription.
        subscriber.verifyOtp(this.otpCode, this.callbackUrl);
    }
}
