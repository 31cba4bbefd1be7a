/*
 * Completes a Team Beacon service on/off request once the location permission check reports back.
 * invoke unboxes the Boolean result and passes it to applyServiceToggle. On success, that method
 * starts or stops the service through the view model, then sets the fragment's service switch. The
 * requested state, view model and fragment are captured at construction.
 */
package app.settings;

import android.widget.Switch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Finishes the service toggle once the permission check reports its result.
final class ServiceToggleCallback extends Lambda implements Function1 {
   /**
    * Requested service state: true asks for a start, false for a stop.
    */
   final boolean enabled;
   final TeamBeaconSettingsViewModel viewModel;
   final TeamBeaconSettingsFragment fragment;

   @Override
   public Object invoke(Object value) {
      this.applyServiceToggle((Boolean) value);
      return Unit.INSTANCE;
   }

   public final void applyServiceToggle(boolean success) {
      Switch serviceSwitch;
      boolean checked;
      if (success) {
         if (this.enabled) {
            this.viewModel.startService();
         } else if (!this.enabled) {
            this.viewModel.stopService();
         }

         serviceSwitch = TeamBeaconSettingsFragment.getTeamBeaconSwitch(this.fragment);
         // On success the switch is set to the opposite of the requested state, the same value
         // applyServiceEnabled sets on older Android versions.
         checked = !this.enabled;
      } else {
         serviceSwitch = TeamBeaconSettingsFragment.getTeamBeaconSwitch(this.fragment);
         // A failed permission check leaves the switch unchecked and does not touch the service.
         checked = false;
      }

      serviceSwitch.setChecked(checked);
   }

   ServiceToggleCallback(boolean enabled, TeamBeaconSettingsViewModel viewModel, TeamBeaconSettingsFragment fragment) {
      super(1);
      this.enabled = enabled;
      this.viewModel = viewModel;
      this.fragment = fragment;
   }
}
