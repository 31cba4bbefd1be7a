package com.ralvaza.caltenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.login.LoginFragment;
import app.maincontent.MainContentFragment;
import crash.CrashHandler;
import discovery.ServiceProvider;
import h3.DeviceAuthorizationFragment;
import stubs.StandIn;
import testing.AppFixture;

/**
 * App start and routing: CalteNixApp's setup and the screen MainActivity shows for the
 * stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheSignInScreenOfTheStoredMethodWithoutAToken() {
        // App setup has already stored a non-empty device_uuid and installed CrashHandler as the
        // default uncaught exception handler.
        assertFalse(AppFixture.preferences().getString("device_uuid", "").isEmpty());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // With no stored sign-in method and no token, the password sign-in screen shows.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppFixture.waitForScreen(first.get(), LoginFragment.class, 20000);
        // Each activity is torn down before the next is built, so only one is showing the routed
        // screen.
        first.pause().stop().destroy();

        // The stored method name DEVICE_AUTHORIZATION routes to the device-code screen.
        AppFixture.preferences().edit().putString("sign_in_method_state", "DEVICE_AUTHORIZATION").commit();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        AppFixture.waitForScreen(second.get(), DeviceAuthorizationFragment.class, 20000);
        second.pause().stop().destroy();

        // A name the app does not know falls back to the device code.
        AppFixture.preferences().edit().putString("sign_in_method_state", "PASSKEY").commit();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFixture.waitForScreen(third, DeviceAuthorizationFragment.class, 20000);
    }

    @Test
    public void makesNewLocationProvidersOnlyWhenLocationIsGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Subscribing delivers the current provider at once, so one value is there before any
        // permission result.
        TestObserver<?> providers = ServiceProvider.INSTANCE.getLocationServiceStream(activity).test();
        String[] background = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        // Request code 53 with background location denied adds no new provider. Granting it below
        // emits a second one.
        activity.onRequestPermissionsResult(53, background, new int[] {PackageManager.PERMISSION_DENIED});
        providers.assertValueCount(1);
        activity.onRequestPermissionsResult(53, background, new int[] {PackageManager.PERMISSION_GRANTED});
        providers.assertValueCount(2);
    }

    @Test
    public void startsOnTheContentScreenWithAnApprovedToken() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainContentFragment content = AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            View root = content.requireView();
            AppFixture.idleUntil(() -> AppFixture.visibleTexts(root).contains("Alpha team of acme"), 20000);
        }
    }

    @Test
    public void theFirstNetworkStateAloneLeavesNoCallbackRegistered() {
        ConnectivityManager connectivity = (ConnectivityManager) AppFixture.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the callback count before subscribing. Taking only the first value must leave it
        // the same.
        int registered = shadowOf(connectivity).getNetworkCallbacks().size();
        ServiceProvider.INSTANCE.getNetworkAvailabilityStream(AppFixture.context()).blockingFirst();
        assertEquals(registered, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
