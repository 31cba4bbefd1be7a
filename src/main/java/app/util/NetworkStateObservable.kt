package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.core.net.ConnectivityManagerCompat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Emits the current network state and then every later change.
 *
 * @param context Context used to obtain [ConnectivityManager].
 */
internal class NetworkStateObservable(
    private val context: Context
) : Observable<NetworkType>() {

    override fun subscribeActual(observer: Observer<in NetworkType>) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val strategy = ConnectivityNetworkMonitor(connectivityManager)

        val capabilityListener = CapabilityListener(strategy, observer)
        // Handed to the observer before any emission so the observer can dispose even while the
        // initial state is being delivered.
        observer.onSubscribe(capabilityListener)

        // Emit the current state first, then register the callback for future changes.
        val currentType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkType.NONE
        } else {
            // No active network yields NONE; otherwise metering decides between METERED and
            // NOT_METERED.
            connectivityManager.activeNetwork?.let {
                if (ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)) {
                    NetworkType.METERED
                } else {
                    NetworkType.NOT_METERED
                }
            } ?: NetworkType.NONE
        }

        Timber.d("Emitting current network state: $currentType")
        observer.onNext(currentType)
        // A dispose during that emission has already run the teardown, so nothing is registered.
        if (capabilityListener.isDisposed()) return

        // The listener is attached only after the initial emission, so a change cannot reach the
        // observer ahead of the current state.
        strategy.setListener(capabilityListener)
        Timber.d("Registering Network Callback")
        // From API M the request asks for internet-capable, unrestricted networks; below M it is
        // an empty request.
        val request = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        } else {
            NetworkRequest.Builder()
        }).build()
        connectivityManager.registerNetworkCallback(request, strategy)
    }

    /**
     * Forwards capability changes to the observer until disposed.
     *
     * Disposing detaches this listener from the monitor and disposes the
     * monitor, so the network callback is released.
     */
    private inner class CapabilityListener(
        private val monitor: NetworkMonitor,
        private val observer: Observer<in NetworkType>
    ) : CapabilityCallback, Disposable {

        private val disposed = AtomicBoolean(false)

        override fun onCapabilityChanged(capability: NetworkType) {
            // Changes arriving after disposal are dropped rather than forwarded.
            if (!isDisposed()) {
                observer.onNext(capability)
            }
        }

        override fun dispose() {
            // getAndSet makes teardown run once even if disposal is called repeatedly or
            // concurrently.
            if (!disposed.getAndSet(true)) {
                monitor.clearListener(this)
                monitor.dispose()
            }
        }

        override fun isDisposed(): Boolean = disposed.get()
    }
}
