package app.util;

/**
 * Told each network state a NetworkMonitor sees.
 */
public interface CapabilityCallback {
    void onCapabilityChanged(NetworkType capability);
}
