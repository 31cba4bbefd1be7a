package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AuthService;
import app.model.Optional;
import app.model2.Slot;
import app.model2.Timestamp;
import app.oscar.ContextStringProvider;
import app.teamcontent.SortOption;
import app.util.SharedPreferencesStore;
import testing.AppFixture;

/**
 * The rules of the group list: search and sort from 10 groups on, loading once the network is
 * there, and the fetch retried before an error is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsViewModelTest {

    @Test
    public void searchAndSortApplyFromTenGroups() {
        // Nine groups stay below the threshold, so the filter and sort below are ignored and the
        // list keeps its source order.
        GroupsViewModel nine = viewModel(Observable.just(true), service(() -> groups(9)));
        nine.load();
        nine.setFilterText("SQUAD 1");
        nine.setSortMethod(SortOption.AlphabeticallyDescending);
        assertEquals(names(groups(9)), names(nine.getItemsStream().blockingFirst()));
        assertFalse(nine.getCanSortAndFilterStream().blockingFirst());

        GroupsViewModel ten = viewModel(Observable.just(true), service(() -> groups(10)));
        ten.load();
        assertTrue(ten.getCanSortAndFilterStream().blockingFirst());
        // Matched on the description, in any case.
        ten.setFilterText("SQUAD 1");
        ten.setSortMethod(SortOption.AlphabeticallyDescending);
        // "SQUAD 1" matches the descriptions Squad 1 and Squad 10. Sorted descending by name,
        // "Group 10" comes before "Group 1" because it is the longer string with the same prefix.
        assertEquals(Arrays.asList("Group 10", "Group 1"), names(ten.getItemsStream().blockingFirst()));
        // The chosen sort is kept in the preferences by its enum name.
        assertEquals("AlphabeticallyDescending", AppFixture.preferences().getString("sort_group_preference", ""));
        ten.setFilterText("");
        ten.setSortMethod(SortOption.Date);
        // Sorted by date, the newest update comes first. Group 10 was updated 10 h after the
        // common creation time, the latest of all.
        assertEquals("Group 10", names(ten.getItemsStream().blockingFirst()).get(0));
        // Size is not among the sorts offered for groups.
        assertFalse(ten.getSortMethods().contains(SortOption.Size));
    }

    @Test
    public void loadsOnceTheNetworkIsThereAndRetriesTheFetchThreeTimes() throws Exception {
        BehaviorRelay<Boolean> network = BehaviorRelay.createDefault(false);
        AtomicInteger calls = new AtomicInteger();
        GroupsViewModel viewModel = viewModel(network, service(() -> {
            // The first three calls fail and the fourth succeeds, so the groups only arrive if the
            // fetch is retried three times.
            if (calls.incrementAndGet() <= 3) {
                throw new IllegalStateException("server busy");
            }
            return groups(12);
        }));
        viewModel.load();
        // While offline, load shows the network message and never calls the server.
        assertEquals("No network connection", viewModel.getMessageStream().filter(m -> !m.isEmpty()).blockingFirst());
        assertEquals(0, calls.get());
        // Subscribed before the network comes, so the recorded values start with the current
        // false.
        TestObserver<Boolean> loading = viewModel.getIsLoadingStream().test();
        network.accept(true);
        // The timeout bounds the wait for the retries.
        assertEquals(12, viewModel.getItemsStream().timeout(10, TimeUnit.SECONDS).blockingFirst().size());
        assertEquals(4, calls.get());
        // Loading shows while the groups are fetched and ends with them.
        assertEquals(Arrays.asList(false, true, false), loading.values());

        GroupsViewModel failing = viewModel(Observable.just(true), service(() -> {
            calls.incrementAndGet();
            throw new IllegalStateException("server down");
        }));
        // The counter is shared with the test above and is reset so that only this model's
        // attempts count. Four is one try plus three retries, and then the error shows.
        calls.set(0);
        failing.load();
        assertEquals("The request failed", failing.getErrorMessageStream().filter(m -> !m.isEmpty())
                .timeout(10, TimeUnit.SECONDS).blockingFirst());
        assertEquals(4, calls.get());
    }

    /**
     * The service stream always holds the given service, so only the network stream decides when
     * loading may start.
     */
    private static GroupsViewModel viewModel(Observable<Boolean> network, AuthService service) {
        return new GroupsViewModel(network, new ContextStringProvider(AppFixture.context()),
                new SharedPreferencesStore(AppFixture.preferences()), Observable.just(new Optional<>(service)));
    }

    /** A server service that answers the group list from the given source. */
    private static AuthService service(Callable<List<Slot>> groups) {
        // The proxy answers getGroups only. Any other call on the service throws, so the view
        // model cannot use more of it unnoticed.
        return (AuthService) Proxy.newProxyInstance(AuthService.class.getClassLoader(), new Class<?>[] {AuthService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getGroups")) {
                        return groups.call();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /** Groups "Group 1" ... "Group n" ("Squad k" as description), each one updated an hour later. */
    private static List<Slot> groups(int count) {
        List<Slot> groups = new ArrayList<>();
        for (int k = 1; k <= count; k++) {
            groups.add(new Slot(String.valueOf(k), "group-" + k, "Group " + k, "Squad " + k,
                    new Timestamp(1704067200000L), new Timestamp(1704067200000L + k * 3600000L)));
        }
        return groups;
    }

    private static List<String> names(List<Slot> groups) {
        List<String> names = new ArrayList<>();
        for (Slot group : groups) {
            names.add(group.getName());
        }
        return names;
    }
}
