// Own stand-in for Kotlin's internal EmptyMap object: holds the shared empty read-only map a0_2 returns.
package h5

/**
 * Holder of the shared empty map.
 */
internal class u_2 {

    companion object {

        /**
         * The shared empty read-only map.
         */
        @JvmField
        val d: Map<Any?, Any?> = emptyMap()
    }
}
