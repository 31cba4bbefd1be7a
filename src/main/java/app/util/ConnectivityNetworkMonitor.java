/*
 * Tracks the device's network as one of three NetworkType states and reports each change to one
 * optional listener. The state is recomputed from the active network whenever the default network
 * becomes active, or when this callback hears that a network is available or lost. Only a change
 * from the last stored value reaches the listener. Disposal unregisters this callback and the
 * active listener once, and setListener calls made after it are ignored.
 */
package app.util;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.core.net.ConnectivityManagerCompat;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;
import kotlin.jvm.internal.Intrinsics;

/**
 * The network monitor implementation for devices >= API level 21.
 */
@TargetApi(21)
public final class ConnectivityNetworkMonitor extends
    ConnectivityManager.NetworkCallback implements NetworkMonitor {

  /**
   * Starts at NONE, so a first recomputation that also finds no network sends nothing.
   */
  private final AtomicReference<NetworkType> networkState;

  private final ConnectivityManager connectivityManager;

  private final AtomicBoolean disposed;

  private volatile CapabilityCallback listener;

  // kept so the same instance can be removed again in dispose()
  private final ConnectivityManager.OnNetworkActiveListener activeListener;

  public ConnectivityNetworkMonitor(ConnectivityManager connectivityManager) {
    super();
    Intrinsics.checkNotNullParameter(connectivityManager, "connectivityManager");
    this.connectivityManager = connectivityManager;
    this.disposed = new AtomicBoolean(false);
    this.networkState = new AtomicReference<>(NetworkType.NONE);
    this.activeListener = () -> this.notifyNetworkState();
    connectivityManager.addDefaultNetworkActiveListener(activeListener);
  }

  private final void notifyNetworkState() {
    NetworkType type;
    if (this.connectivityManager.getActiveNetworkInfo() == null) {
      type = NetworkType.NONE;
    } else {
      if (ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)) {
        type = NetworkType.METERED;
      }else{
        type = NetworkType.NOT_METERED;
      }
    }

    // getAndSet swaps atomically, so when callbacks race only one of them sees each transition;
    // for example, NONE then METERED notifies METERED once, and a second METERED result sends
    // nothing.
    NetworkType old = networkState.getAndSet(type);
    if (old != type) {
      Logger.debug("Sending new network state " + type);
      // Read once into a local so that a concurrent clearListener cannot null it between the check
      // and the call.
      CapabilityCallback callback = listener;
      if (callback != null)
        callback.onCapabilityChanged(type);
    }
  }

  @Override
  public void setListener(CapabilityCallback callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    if(!disposed.get()){
      listener = callback;
    }
    Logger.debug("Set Avail Listener");
  }

  @Override
  public void dispose() {
    if (!this.disposed.getAndSet(true)) {
      Logger.debug("Disposing");

      try {
        connectivityManager.unregisterNetworkCallback(this);
      }catch(Exception e){
        Logger.error(e, "Error disposing network callback");
      }

      try {
        connectivityManager.removeDefaultNetworkActiveListener(activeListener);
      } catch (Exception e) {
        Logger.error(e, "Error disposing network active listener");
      }
    }
  }

  @Override
  public void clearListener(CapabilityCallback callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    // The argument is not compared; whatever listener is set gets cleared.
    listener = null;
  }

  @Override
  public void onAvailable(Network network) {
    Intrinsics.checkNotNullParameter(network, "network");
    super.onAvailable(network);
    Logger.debug("onAvailable; " + network);
    notifyNetworkState();
  }

  @Override
  public void onLost(Network network) {
    Intrinsics.checkNotNullParameter(network, "network");
    super.onLost(network);
    Logger.debug("onLost; " + network);
    notifyNetworkState();
  }

  @Override
  public void onUnavailable() {
    // Only logs; the stored state is left as it was.
    super.onUnavailable();
    Logger.debug("Network unavailable");
  }

}
