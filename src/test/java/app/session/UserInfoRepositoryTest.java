package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AuthService;
import app.maincontent.MainContentFragment;
import app.model.Optional;
import app.util.SharedPreferencesStore;
import discovery.ServiceStreamProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import stubs.StandIn;
import testing.AppFixture;

/**
 * Token upkeep: a token last renewed more than a day ago is replaced by a new one, which
 * the app stores.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoRepositoryTest {
    /**
     * One hour in milliseconds; the one-day renewal limit lies between the 23 and 25 hours used
     * below.
     */
    private static final long HOUR = 3600_000L;
    private static final String ALICE = "alice@acme.test";

    @Test
    public void renewsADayOldTokenWhenTheAppStarts() throws Exception {
        SharedPreferences preferences = AppFixture.preferences();
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, ALICE, "alice-pass");
            String signedIn = preferences.getString("tc_refresh_token", "");
            long started = System.currentTimeMillis();
            // The last renewal is backdated 25 hours, past the one-day limit.
            preferences.edit().putLong("last_token_refresh", started - 25 * HOUR).commit();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            AppFixture.idleUntil(() -> !signedIn.equals(preferences.getString("tc_refresh_token", "")), 10000);
            // Two tokens: one from signIn and one from the renewal.
            assertEquals(2, standIn.tokensIssued(ALICE));
            // The new stamp is at least the test start, not the backdated value.
            assertTrue(preferences.getLong("last_token_refresh", 0) >= started);
        }
    }

    @Test
    public void fetchesOnlyOnceADayHasPassed() throws Exception {
        SharedPreferences preferences = AppFixture.preferences();
        SharedPreferencesStore store = new SharedPreferencesStore(preferences);
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, ALICE, "alice-pass");
            Observable<Optional<AuthService>> services = ServiceStreamProvider.INSTANCE.getServiceStream(AppFixture.context());
            AuthService service = services.blockingFirst().getValue();
            String signedIn = service.getRefreshToken();

            // 23 hours is under a day, so the service started next must not fetch.
            preferences.edit().putLong("last_token_refresh", System.currentTimeMillis() - 23 * HOUR).commit();
            Disposable daily = UserInfoRepository.instance.createTokenRefreshService(services, store);
            // The service gets 1.5 s of idle time in which it must leave the token unchanged.
            long end = System.currentTimeMillis() + 1500;
            AppFixture.idleUntil(() -> System.currentTimeMillis() > end, 5000);
            daily.dispose();
            assertEquals(signedIn, service.getRefreshToken());

            preferences.edit().putLong("last_token_refresh", System.currentTimeMillis() - 25 * HOUR).commit();
            // After backdating to 25 hours, a new service renews the token.
            daily = UserInfoRepository.instance.createTokenRefreshService(services, store);
            AppFixture.idleUntil(() -> !signedIn.equals(service.getRefreshToken()), 10000);
            daily.dispose();
            assertEquals(2, standIn.tokensIssued(ALICE));
        }
    }

    @Test
    public void aRefusedTokenGivesAnEmptyGroupName() throws Exception {
        SharedPreferences preferences = AppFixture.preferences();
        try (StandIn standIn = AppFixture.startStandIn()) {
            // A stored token that the server no longer accepts.
            preferences.edit().putString("tc_domain", "acme").putString("tc_refresh_token", "expired-token")
                    .putString("selected_group", "delta").commit();
            Observable<Optional<AuthService>> services = ServiceStreamProvider.INSTANCE.getServiceStream(AppFixture.context());
            TestObserver<String> names = UserInfoRepository.instance
                    .groupNameStream(services, new SharedPreferencesStore(preferences)).test();
            AppFixture.idleUntil(() -> names.valueCount() > 0, 10000);
            // The refusal gives an empty name as the first value, not the stored group delta.
            assertEquals("", names.values().get(0));
            names.dispose();
        }
    }
}
