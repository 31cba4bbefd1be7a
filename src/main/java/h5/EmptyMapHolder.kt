// Own stand-in for Kotlin's internal EmptyMap object: holds the shared empty read-only map Maps returns.
package h5

/**
 * Holder of the shared empty map.
 */
internal class EmptyMapHolder {

    /**
     * Maps.d returns this one instance, cast to the requested types.
     */
    companion object {

        /**
         * The shared empty read-only map.
         */
        @JvmField
        val d: Map<Any?, Any?> = emptyMap()
    }
}
