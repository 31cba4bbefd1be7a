package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model2.Slot;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The Groups tab from MainActivity against the stand-in's 12 groups. (One test: the status
 * line and the group stream come from the app's process-wide services, which keep the first
 * test's settings.)
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    @Test
    public void listsFiltersSortsSelectsAndPreselectsTheGroup() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = AppFixture.openTab(activity, "Groups", GroupsFragment.class, 20000).requireView();
            RecyclerView list = page.findViewById(R.id.recyclerViewContent);
            AppFixture.idleUntil(() -> list.getAdapter().getItemCount() == 12, 20000);
            assertEquals(View.VISIBLE, page.findViewById(R.id.panelSearchFilter).getVisibility());
            TextView status = activity.findViewById(R.id.txtStatus);
            // Both status lines read "No group selected" until a group is chosen.
            AppFixture.idleUntil(() -> "No group selected\nNo group selected".equals(status.getText().toString()), 10000);

            SearchView search = page.findViewById(R.id.searchBar);
            // Matched on name or description, in any case.
            search.setQuery("SOUTH TEAM", false);
            AppFixture.idleUntil(() -> names(list).equals(Arrays.asList("Kit South")), 5000);

            // Cleared first so the sort applies to all 12 groups.
            search.setQuery("", false);
            page.findViewById(R.id.btnSort).performClick();
            AppFixture.idleUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null, 5000);
            PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
            // Sorting by size is not offered for groups.
            assertFalse(sort.getMenu().findItem(R.id.menuItemSize).isVisible());
            sort.getMenu().performIdentifierAction(R.id.menuItemAlphabeticalDescending, 0);
            // Descending by name puts "Kit South" first.
            AppFixture.idleUntil(() -> names(list).size() == 12 && names(list).get(0).equals("Kit South"), 5000);
            // The chosen order is kept in preferences for the next screen.
            assertEquals("AlphabeticallyDescending", AppFixture.preferences().getString("sort_group_preference", ""));

            search.setQuery("echo", false);
            // Waiting for one child makes sure the row is laid out before the tap.
            AppFixture.idleUntil(() -> list.getChildCount() == 1 && names(list).equals(Arrays.asList("Echo")), 5000);
            tap(list.getChildAt(0));
            // The stored selection is the flow tag "echo", not the shown name.
            AppFixture.idleUntil(() -> "echo".equals(AppFixture.preferences().getString("selected_group", "")), 5000);
            AppFixture.idleUntil(() -> "Stopped\nTeamBeacon is off".equals(status.getText().toString()), 10000);
            // The selected row shows the downloaded icon.
            assertEquals(R.drawable.ic_downloaded, icon(list.getChildAt(0)));

            // The next screens show the stored group selected: by its flow tag, or by an old id.
            RecyclerView again = groupList(Robolectric.buildActivity(MainActivity.class).setup().get());
            AppFixture.idleUntil(() -> "Echo".equals(selected(again)), 20000);
            // An old numeric id; commit writes it before the next activity reads it.
            AppFixture.preferences().edit().putString("selected_group", "3").commit();
            View oldPage = AppFixture.openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), "Groups",
                    GroupsFragment.class, 20000).requireView();
            RecyclerView old = oldPage.findViewById(R.id.recyclerViewContent);
            // The old id "3" resolves to Charlie.
            AppFixture.idleUntil(() -> "Charlie".equals(selected(old)), 20000);

            // Filtering the selected row (position 9 of 12) away shows the shorter list; cleared, it is marked again.
            SearchView oldSearch = oldPage.findViewById(R.id.searchBar);
            oldSearch.setQuery("kit", false);
            // Only the two kit rows remain, still in descending order.
            AppFixture.idleUntil(() -> old.getChildCount() == 2 && names(old).equals(Arrays.asList("Kit South", "Kit North")), 5000);
            oldSearch.setQuery("", false);
            AppFixture.idleUntil(() -> names(old).size() == 12, 5000);
            // Row 9 may lie off screen, and row() only looks at laid-out children.
            old.scrollToPosition(9);
            AppFixture.idleUntil(() -> row(old, "Charlie") != null, 5000);
            assertEquals(R.drawable.ic_downloaded, icon(row(old, "Charlie")));
        }
    }

    private static RecyclerView groupList(MainActivity activity) {
        return AppFixture.openTab(activity, "Groups", GroupsFragment.class, 20000).requireView()
                .findViewById(R.id.recyclerViewContent);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtGroupName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String selected(RecyclerView list) {
        GroupListAdapter adapter = (GroupListAdapter) list.getAdapter();
        // A negative position means nothing is selected.
        return adapter.getSelectedPosition() < 0 ? null : adapter.getItems().get(adapter.getSelectedPosition()).getName();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Slot group : ((GroupListAdapter) list.getAdapter()).getItems()) {
            names.add(group.getName());
        }
        return names;
    }

    /** A finger lifted from the row: the list takes the row on ACTION_UP. */
    private static void tap(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0));
    }

    private static int icon(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.groupSelection)).getDrawable()).getCreatedFromResId();
    }
}
