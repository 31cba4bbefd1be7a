/*
 * Contract for a network-state source with one listener and disposal.
 */
package app.util;

public interface NetworkMonitor {

  public void setListener(CapabilityCallback callback);

  public void dispose();

  public void clearListener(CapabilityCallback callback);
}
