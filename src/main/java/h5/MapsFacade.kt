// Own copy of the Kotlin MapsKt facade members Maps uses: initial capacity, single-pair map, empty map.
package h5

/**
 * Map helpers used by Maps.
 */
internal class MapsFacade {

    companion object {

        /**
         * Returns the initial capacity of a hash map meant to hold [expectedSize] entries.
         */
        @JvmStatic
        fun a(expectedSize: Int): Int = when {
            // Negative sizes pass through unchanged, so a HashMap built with one throws
            // IllegalArgumentException.
            expectedSize < 0 -> expectedSize
            // 0, 1 and 2 become 1, 2 and 3.
            expectedSize < 3 -> expectedSize + 1
            // For 12 entries: 12 / 0.75 + 1 = 17, so 12 fit below the 0.75 load factor without a
            // resize.
            expectedSize < (1 shl (Int.SIZE_BITS - 2)) -> ((expectedSize / 0.75F) + 1.0F).toInt()
            else -> Int.MAX_VALUE
        }

        /**
         * Returns a read-only map holding only [pair].
         */
        @JvmStatic
        fun <K, V> b(pair: Pair<K, V>): Map<K, V> = mapOf(pair)

        /**
         * Returns the shared empty read-only map.
         */
        @JvmStatic
        fun <K, V> d(): Map<K, V> = emptyMap()
    }
}
