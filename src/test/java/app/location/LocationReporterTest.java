package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import app.model.ConnectionState;
import app.oscar.ContextStringProvider;
import app.providers.BatteryLevelProvider;
import app.util.NetworkType;
import app.util.SharedPreferencesStore;

import com.jakewharton.rxrelay2.BehaviorRelay;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The rules of LocationReporter, seen in the CoT events that reach the selected group's room: which
 * fixes dynamic reporting sends, whose identity the events carry, and that a connected TAK link
 * takes the reports over.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {
    private StandIn standIn;
    private LocationReporter reporter;
    private LocationManager locationManager;

    @Before
    public void startReporter() throws Exception {
        standIn = AppFixture.startStandIn();
        AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
        // Reports go to the selected group's room, and every assertion reads room alpha.
        AppFixture.preferences().edit().putString("selected_group", "alpha").commit();
        Application app = (Application) AppFixture.context();
        // Without fine location, no GPS listener would be registered and start() would wait in
        // vain.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void stopReporter() throws Exception {
        reporter.stopService();
        standIn.close();
    }

    /** Starts reporting with the preferences as they are now, once it listens and its socket is open. */
    private void start() {
        // OK is not CONNECTED, so the TAK link does not take over and the reporter sends the
        // reports itself.
        start(Observable.just(ConnectionState.OK));
    }

    private void start(Observable<ConnectionState> takLinkState) {
        Application app = (Application) AppFixture.context();
        SharedPreferences preferences = AppFixture.preferences();
        reporter = new LocationReporter(new ContextStringProvider(app), ServiceStreamProvider.instance.getServiceStream(app),
                takLinkState, ServiceProvider.instance.getLocationServiceStream(app),
                new SharedPreferencesStore(preferences), new BatteryLevelProvider(app),
                Observable.just(NetworkType.NOT_METERED), "");
        reporter.startService(0L);
        // A fix sent before the GPS listener exists, or before the socket has joined the room,
        // would never reach the room.
        AppFixture.idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()
                && standIn.roomClients("alpha") == 1, 10000);
    }

    @Test
    public void dynamicReportingSendsTheFirstFixAndFarMovesAfterTheLowerBound() {
        start();
        // The first fix goes out at once.
        send(48.1374, 11.5755, 10000);
        awaitFrames(1);

        send(48.1474, 11.5755, 11000);   // 1.1 km away, but only 1 s after the last sent fix
        send(48.13744, 11.5755, 20000);  // 10 s later, but only 4 m away
        send(48.1574, 11.5755, 21000);   // 2.2 km away and 11 s later
        // Of the three fixes above, only the last passes both lower bounds, distance and time, so
        // exactly one more frame arrives.
        List<String> frames = awaitFrames(2);
        assertTrue(frames.get(1), frames.get(1).contains("<point lat='48.1574' lon='11.5755'"));

        // A fix that has not moved goes out again once the upper bound interval has passed.
        AppFixture.preferences().edit().putInt("b_dynamic_dynamic_interval_upper_bound", 1000).commit();
        // After the preference change, location updates are requested again. The fix is only sent
        // once a listener is back.
        AppFixture.idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 5000);
        // Same position as the last sent fix and 1 s later. Only the 1000 ms upper bound lets it
        // out.
        send(48.1574, 11.5755, 22000);
        AppFixture.idleUntil(() -> standIn.roomFrames("alpha").size() >= 3, 10000);
        String repeated = standIn.roomFrames("alpha").get(2);
        assertTrue(repeated, repeated.contains("<point lat='48.1574' lon='11.5755'"));
    }

    @Test
    public void staticReportingSendsTheLatestFixOncePerInterval() {
        // In static mode the distance does not count. Fixes are sent on a 3000 ms tick.
        AppFixture.preferences().edit().putBoolean("b_dynamic_reporting_enabled", false)
                .putInt("b_dynamic_static_reporting_interval", 3000).commit();
        start();
        send(48.1374, 11.5755, 10000);
        awaitFrames(1);

        // Fixes that come faster than the interval are not each sent: the next tick sends the last.
        send(48.1474, 11.5755, 70000);
        send(48.1574, 11.5755, 130000);
        send(48.1674, 11.5755, 190000);
        // For a second after these fixes the room still has just the first frame.
        long end = System.currentTimeMillis() + 1000;
        AppFixture.idleUntil(() -> System.currentTimeMillis() > end, 2000);
        assertEquals(1, standIn.roomFrames("alpha").size());
        // The next tick sends only the latest fix, 48.1674. The two before it are never sent.
        List<String> frames = awaitFrames(2);
        assertTrue(frames.get(1), frames.get(1).contains("<point lat='48.1674' lon='11.5755'"));
    }

    @Test
    public void eventsCarryTheTakProfileWhenUsableOtherwiseTheBeaconsOwn() {
        // Both identities are filled, so each event shows which one it carries.
        // b_use_atak_settings is left unset, and the TAK profile is still used.
        AppFixture.preferences().edit()
                .putString("b_device_atak_id", "ANDROID-0a1b").putString("b_atak_callsign", "ALPHA-1")
                .putString("b_atak_color", "Red").putString("b_atak_team_role", "Team Lead")
                .putString("b_type", "a-f-G-E-V-C")
                .putString("b_device_id", "beacon-7").putString("b_callsign", "Beacon Seven")
                .putString("b_color", "Green").putString("b_team_role", "Medic").commit();
        BatteryManager batteryManager = (BatteryManager) AppFixture.context().getSystemService(Context.BATTERY_SERVICE);
        // The 77 comes back as the status battery value.
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        start();
        Location moving = fix(48.1374, 11.5755, 10000);
        moving.setSpeed(3.5f);
        moving.setBearing(270f);
        shadowOf(locationManager).simulateLocation(moving);
        // The last frame is checked because each identity change sends a new event and older
        // frames carry the old identity.
        String event = awaitLastFrame(frame -> frame.contains("uid='ANDROID-0a1b'"));
        assertTrue(event, event.contains("type='a-f-G-E-V-C'") && event.contains("<contact callsign='ALPHA-1'")
                && event.contains("<uid Droid='ALPHA-1'/>") && event.contains("<__group name='Red' role='Team Lead'/>")
                && event.contains("<track speed='3.5' course='270.0'/>") && event.contains("<status battery='77'/>"));

        AppFixture.preferences().edit().putBoolean("b_use_atak_settings", false).commit();
        // No new fix is sent here. The preference change alone makes the reporter send again, now
        // with the beacon identity and the same type.
        event = awaitLastFrame(frame -> frame.contains("uid='beacon-7'"));
        assertTrue(event, event.contains("type='a-f-G-E-V-C'") && event.contains("<contact callsign='Beacon Seven'")
                && event.contains("<__group name='Green' role='Medic'/>"));

        // An incomplete TAK profile is not used even when wanted; without a beacon identity one is
        // made and kept.
        AppFixture.preferences().edit().putBoolean("b_use_atak_settings", true).remove("b_atak_callsign")
                .remove("b_device_id").remove("b_callsign").commit();
        event = awaitLastFrame(frame -> frame.contains("<contact callsign='Beacon Member "));
        SharedPreferences preferences = AppFixture.preferences();
        // The identity that was made is written to the preferences, and the event matches what was
        // stored.
        assertTrue(event, event.contains("uid='" + preferences.getString("b_device_id", "") + "'")
                && event.contains("<contact callsign='" + preferences.getString("b_callsign", "") + "'"));
    }

    @Test
    public void aConnectedTakLinkTakesOverTheReports() {
        // A relay, so the link state can be switched while the reporter runs.
        BehaviorRelay<ConnectionState> takLink = BehaviorRelay.createDefault(ConnectionState.OK);
        start(takLink);
        // Subscribed before the switch, so every status is recorded.
        TestObserver<String> status = reporter.getStatusMessageStream().test();
        send(48.1374, 11.5755, 10000);
        awaitFrames(1);

        takLink.accept(ConnectionState.CONNECTED);
        // While TAK is connected, the reporter leaves the room and gives up its GPS updates.
        AppFixture.idleUntil(() -> standIn.roomClients("alpha") == 0
                && "TAK is connected and sends the location".equals(lastValue(status)), 10000);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        takLink.accept(ConnectionState.OK);
        // Back to OK, it rejoins the room and reports again.
        AppFixture.idleUntil(() -> standIn.roomClients("alpha") == 1 && "Sending location".equals(lastValue(status)), 10000);
    }

    /**
     * null until a status arrives, which keeps the equals checks waiting rather than failing.
     */
    private static String lastValue(TestObserver<String> observer) {
        List<String> values = observer.values();
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private void send(double latitude, double longitude, long time) {
        shadowOf(locationManager).simulateLocation(fix(latitude, longitude, time));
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

    /** The room's frames once there are this many; a moment later there must be no more. */
    private List<String> awaitFrames(int count) {
        AppFixture.idleUntil(() -> standIn.roomFrames("alpha").size() >= count, 10000);
        // The 300 ms pause lets one frame too many show up, so the size check below can catch it.
        long end = System.currentTimeMillis() + 300;
        AppFixture.idleUntil(() -> System.currentTimeMillis() > end, 1000);
        List<String> frames = standIn.roomFrames("alpha");
        assertEquals(count, frames.size());
        return frames;
    }

    private String awaitLastFrame(Predicate<String> condition) {
        AppFixture.idleUntil(() -> {
            List<String> frames = standIn.roomFrames("alpha");
            // The room may be empty at first. Only the newest frame has to match.
            return !frames.isEmpty() && condition.test(frames.get(frames.size() - 1));
        }, 10000);
        List<String> frames = standIn.roomFrames("alpha");
        return frames.get(frames.size() - 1);
    }
}
