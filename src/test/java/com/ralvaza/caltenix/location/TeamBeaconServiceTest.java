package com.ralvaza.caltenix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.StandIn;
import testing.AppFixture;

/**
 * Team Beacon from the main screen: the beacon button starts the service, whose status tells that
 * no group is selected until one is; then the device's fixes reach the group's room as CoT events,
 * until the button stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamBeaconServiceTest {

    @Test
    public void beaconReportsFixesToTheSelectedGroupUntilStopped() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Application app = (Application) AppFixture.context();
            // Both location permissions are granted before the screen and service are built.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The beacon button exists only once the main screen has loaded.
            AppFixture.idleUntil(() -> activity.findViewById(R.id.btnToggleTeamBeacon) != null, 10000);

            activity.findViewById(R.id.btnToggleTeamBeacon).performClick();
            // The click only records a start request. The service is built from that very intent,
            // then created and started with start id 1.
            ServiceController<TeamBeaconService> service = Robolectric.buildService(TeamBeaconService.class,
                    startedService(app, "com.ralvaza.teambeacon.start")).create().startCommand(0, 1);
            // With no selected_group, the foreground notification text reads "No group selected".
            awaitStatus(service, "No group selected");
            assertEquals(143, shadowOf(service.get()).getLastForegroundNotificationId());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // The service sets this flag on start, and a package update reads it to restart the
            // beacon.
            assertTrue(AppFixture.preferences().getBoolean("teambeacon_was_enabled", false));

            // Choosing a group while the service runs changes its status without a new start.
            AppFixture.preferences().edit().putString("selected_group", "alpha").commit();
            awaitStatus(service, "Sending location");
            // The fix is simulated only after the beacon has joined the room, so the frame has a
            // client to arrive through.
            AppFixture.idleUntil(() -> standIn.roomClients("alpha") >= 1, 10000);
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).simulateLocation(fix(48.1374, 11.5755, 1000));
            AppFixture.idleUntil(() -> standIn.roomFrames("alpha").size() == 1, 10000);
            String event = standIn.roomFrames("alpha").get(0);
            // The CoT point carries the fix's latitude and longitude as given, in single-quoted
            // attributes.
            assertTrue(event, event.contains("<point lat='48.1374' lon='11.5755'"));

            activity.findViewById(R.id.btnToggleTeamBeacon).performClick();
            service.withIntent(startedService(app, "com.ralvaza.teambeacon.stop")).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(service.get()).isForegroundStopped());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // The stop clears the flag, so a later update does not restart the beacon.
            assertFalse(AppFixture.preferences().getBoolean("teambeacon_was_enabled", true));
            // Far and late enough that a running beacon would send it.
            shadowOf(locationManager).simulateLocation(fix(48.2374, 11.5755, 60000));
            // This waits 1.5 s of wall-clock time. The 3000 ms limit stays above it so the wait
            // can finish.
            long end = System.currentTimeMillis() + 1500;
            AppFixture.idleUntil(() -> System.currentTimeMillis() > end, 3000);
            // Only the fix from before the stop ever reached the room.
            assertEquals(1, standIn.roomFrames("alpha").size());

            // A beacon stopped otherwise than by its stop action lets its locks go as well.
            ServiceController<TeamBeaconService> again = Robolectric.buildService(TeamBeaconService.class,
                    startedService(app, "com.ralvaza.teambeacon.start")).create().startCommand(0, 3);
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Destroying the service releases the wake lock even without the stop action.
            again.destroy();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Its reporting runs on until a stop action ends it.
            Robolectric.buildService(TeamBeaconService.class, new Intent("com.ralvaza.teambeacon.stop")).create()
                    .startCommand(0, 4);
        }
    }

    /** The start request with the given action that the app has sent, once it is there. */
    private static Intent startedService(Application app, String action) {
        // findFirst returns the earliest matching request, so a second start with the same action
        // gets the first intent again.
        AppFixture.idleUntil(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> action.equals(intent.getAction())), 5000);
        return shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    private static void awaitStatus(ServiceController<TeamBeaconService> service, String status) {
        AppFixture.idleUntil(() -> {
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            return notification != null
                    && status.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }, 10000);
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        // The location manager passes on at most one fix per requested interval of this clock.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }
}
