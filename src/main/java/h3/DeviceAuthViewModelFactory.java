/*
 * Builds a DeviceAuthViewModel for a given Context. It wraps the context's SharedPreferences in a
 * SharedPreferencesStore, creates a ContextStringProvider on the same context, and gets the
 * service stream for it. The single INSTANCE is created in the static initializer, and the private
 * constructor keeps it the only instance.
 */
package h3;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AuthService;

import app.oscar.ContextStringProvider;

import app.model.Optional;

import io.reactivex.Observable;

import app.util.SharedPreferencesStore;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

public final class DeviceAuthViewModelFactory {
   public static final DeviceAuthViewModelFactory INSTANCE;

   public final DeviceAuthViewModel createViewModel(Context context) {
      SharedPreferences preferences = ServiceProvider.INSTANCE.getPreferences(context);
      SharedPreferencesStore preferencesStore = new SharedPreferencesStore(preferences);
      ContextStringProvider stringProvider = new ContextStringProvider(context);
      Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.INSTANCE.getServiceStream(context);
      return new DeviceAuthViewModel(preferencesStore, stringProvider, serviceStream);
   }

   private DeviceAuthViewModelFactory() {
   }

   static {
      INSTANCE = new DeviceAuthViewModelFactory();
   }
}
