package app.teamcontent;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.client.ContentItem;
import app.model2.Timestamp;
import testing.AppFixture;

/**
 * The sort options of the content list and the order each one gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamContentListModelTest {

    @Test
    public void eachSortOptionOrdersTheItems() {
        TeamContentListModel model = ContentViewModelFactory.INSTANCE.createViewModel(AppFixture.context());
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        // The names, sizes and dates are chosen so that every sort option gives a different order.
        // The dates are base + 1 day, base, and base + 3 days.
        List<ContentItemViewModel> items = Arrays.asList(
                item(model, "briefing.txt", 4000, 1704067200000L + day),
                item(model, "roster.json", 300, 1704067200000L),
                item(model, "map.zip", 30, 1704067200000L + 3 * day));

        // None keeps the input order.
        assertEquals(Arrays.asList("briefing.txt", "roster.json", "map.zip"), names(model.sortItems(items, SortOption.None)));
        // Newest first.
        assertEquals(Arrays.asList("map.zip", "briefing.txt", "roster.json"), names(model.sortItems(items, SortOption.Date)));
        // Smallest first.
        assertEquals(Arrays.asList("map.zip", "roster.json", "briefing.txt"), names(model.sortItems(items, SortOption.Size)));
        assertEquals(Arrays.asList("briefing.txt", "map.zip", "roster.json"),
                names(model.sortItems(items, SortOption.AlphabeticallyAscending)));
        assertEquals(Arrays.asList("roster.json", "map.zip", "briefing.txt"),
                names(model.sortItems(items, SortOption.AlphabeticallyDescending)));
        assertEquals(EnumSet.allOf(SortOption.class), model.getSortMethods());

        model.setSortMethod(SortOption.Size);
        assertEquals("Size", AppFixture.preferences().getString("sort_content_preference", ""));
        // A fresh view model reads the saved choice, so the sort outlasts the model that set it.
        assertEquals(SortOption.Size, ContentViewModelFactory.INSTANCE.createViewModel(AppFixture.context())
                .getSortMethodStream().blockingFirst());
    }

    private static ContentItemViewModel item(TeamContentListModel model, String name, long size, long submitted) {
        return model.createItemViewModel(new ContentItem(name, name, new Timestamp(submitted), size, "ANDROID-ALPHA-1",
                "alice@acme.test", "uid-" + name, "application/octet-stream", ""));
    }

    private static List<String> names(List<ContentItemViewModel> items) {
        List<String> names = new ArrayList<>();
        for (ContentItemViewModel item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
