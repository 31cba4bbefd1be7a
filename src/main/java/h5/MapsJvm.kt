// Own copy of the base of Kotlin's MapsKt__MapsJVMKt (package-private in the stdlib): single-entry map helper for Maps.
package h5

/**
 * Base of the map helpers in Maps.
 */
internal open class MapsJvm {

    /**
     * c reads only the first entry; an empty map throws NoSuchElementException, so callers pass
     * exactly one entry.
     */
    companion object {

        /**
         * Returns a read-only single-entry copy of a map holding exactly one entry.
         */
        @JvmStatic
        fun <K, V> c(map: Map<out K, V>): Map<K, V> =
            with(map.entries.iterator().next()) { java.util.Collections.singletonMap(key, value) }
    }
}
