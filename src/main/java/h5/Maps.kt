package h5

import kotlin.Pair

/**
 * Map helpers: empty maps, maps built from pairs and copies of maps.
 */
internal open class Maps : MapsJvm() {

    /**
     * e keeps a LinkedHashMap even for one pair; only f, i and k switch to the single-entry form.
     */
    companion object {

        /**
         * Returns the shared empty read-only map.
         */
        @JvmStatic
        fun <K, V> d(): Map<K, V> {
            // The cast cannot fail when a value is read, because the map holds no keys or values.
            @Suppress("UNCHECKED_CAST")
            return EmptyMapHolder.d as Map<K, V>
        }

        /**
         * Returns a read-only map of the given pairs, in the order given.
         */
        @JvmStatic
        fun <K, V> e(vararg pairs: Pair<out K, out V>): Map<K, V> =
            if (pairs.size > 0) l(pairs, LinkedHashMap<K, V>(MapsFacade.a(pairs.size))) else MapsFacade.d()

        /**
         * Replaces an empty or single-entry map by its compact form.
         */
        @JvmStatic
        fun <K, V> f(map: Map<K, V>): Map<K, V> = when (map.size) {
            0 -> MapsFacade.d()
            // The single-entry form is a new map, so later changes to the input are not seen.
            1 -> MapsJvm.c(map)
            else -> map
        }

        /**
         * Puts all given [pairs] into [map].
         */
        @JvmStatic
        fun <K, V> g(map: MutableMap<in K, in V>, pairs: Iterable<Pair<out K, out V>>) {
            // For a repeated key the later pair's value wins, and a LinkedHashMap keeps the key
            // where it was first put.
            for (pair in pairs) {
                map.put(pair.component1(), pair.component2())
            }
        }

        /**
         * Puts all given [pairs] into [map].
         */
        @JvmStatic
        fun <K, V> h(map: MutableMap<in K, in V>, pairs: Array<out Pair<out K, out V>>) {
            // As in g, a later pair with the same key overwrites the earlier value.
            for (pair in pairs) {
                map.put(pair.component1(), pair.component2())
            }
        }

        /**
         * Returns a read-only map of the given pairs.
         */
        @JvmStatic
        fun <K, V> i(iterable: Iterable<Pair<out K, out V>>): Map<K, V> {
            if (iterable is Collection) {
                // A Collection's size is known in advance, so the map is sized up front and the
                // compact forms are chosen without building a map.
                return when (iterable.size) {
                    0 -> MapsFacade.d()
                    // A List is read by index, so no iterator is made for a single pair.
                    1 -> MapsFacade.b(if (iterable is List) iterable[0] else iterable.iterator().next())
                    else -> j(iterable, LinkedHashMap<K, V>(MapsFacade.a(iterable.size)))
                }
            }
            // With no size known, the map is built first and then shrunk by f if it has zero or
            // one entries.
            return f(j(iterable, LinkedHashMap<K, V>()))
        }

        /**
         * Puts all pairs of [iterable] into [destination] and returns it.
         */
        @JvmStatic
        fun <K, V, M : MutableMap<in K, in V>> j(iterable: Iterable<Pair<out K, out V>>, destination: M): M {
            // The same destination object is returned, not a copy.
            g(destination, iterable)
            return destination
        }

        /**
         * Returns a shallow copy of this map.
         */
        @JvmStatic
        fun <K, V> k(map: Map<out K, V>): Map<K, V> = when (map.size) {
            // Only an empty input returns the shared map; every non-empty result is a new map.
            0 -> MapsFacade.d()
            // A single entry takes the compact form, and larger maps are copied with their order
            // kept.
            1 -> MapsJvm.c(map)
            else -> m(map)
        }

        /**
         * Puts all given [pairs] into [destination] and returns it.
         */
        @JvmStatic
        fun <K, V, M : MutableMap<in K, in V>> l(pairs: Array<out Pair<out K, out V>>, destination: M): M {
            h(destination, pairs)
            return destination
        }

        /**
         * Returns a new mutable map containing all entries of [map], in its iteration order.
         */
        @JvmStatic
        fun <K, V> m(map: Map<out K, V>): MutableMap<K, V> = LinkedHashMap(map)
    }
}
