package app.subject;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The chunked append-only list of the subject package: forEachUntil ends at the first item the
 * filter accepts.
 */
public class ChunkListTest {

    @Test
    public void forEachUntilStopsWhereTheFilterSaysSoAcrossChunks() {
        // With chunks of 2, the five items span three chunks.
        ChunkList<Integer> list = new ChunkList<>(2);
        for (int i = 1; i <= 5; i++) {
            list.add(i);
        }
        List<Integer> seen = new ArrayList<>();
        list.forEachUntil(value -> {
            seen.add(value);
            return value == 1;
        });
        // The filter accepts the very first item, so no item is visited after it.
        assertEquals(Arrays.asList(1), seen);
    }
}
