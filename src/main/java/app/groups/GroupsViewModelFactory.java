/*
 * Builds a GroupsViewModel from an Android Context by gathering its inputs: a network availability
 * stream, a string provider and preference store over the application context, and the stream of
 * optional AuthService values.
 */
package app.groups;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.Optional;

import app.oscar.ContextStringProvider;

import app.util.SharedPreferencesStore;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import app.data.AuthService;

public final class GroupsViewModelFactory {
   /**
    * A single shared instance; the private constructor prevents others from being made.
    */
   public static final GroupsViewModelFactory instance = new GroupsViewModelFactory();

   private GroupsViewModelFactory() {
   }

   public final GroupsViewModel createViewModel(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // The string provider and preferences use the application context, since the view model is
      // cached beyond one fragment. The network and service streams receive the context exactly as
      // passed.
      Context appContext = context.getApplicationContext();
      ServiceProvider serviceProvider = ServiceProvider.instance;
      Observable<Boolean> networkObservable = serviceProvider.getNetworkAvailabilityStream(context);
      Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
      ContextStringProvider stringProvider = new ContextStringProvider(appContext);
      SharedPreferences preferences = serviceProvider.getPreferences(appContext);
      SharedPreferencesStore preferenceStore = new SharedPreferencesStore(preferences);
      Observable<Optional<AuthService>> servicesObservable = ServiceStreamProvider.instance.getServiceStream(context);
      return new GroupsViewModel(networkObservable, stringProvider, preferenceStore, servicesObservable);
   }
}
