/*
 * Builds a coroutine dispatcher for the main looper on top of a handler that is made asynchronous
 * through reflection where the platform allows it.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher

@Volatile
private var choreographer: Choreographer? = null

/**
 * runCatching turns any failure while building the handler or dispatcher into null, so users of
 * this value must cope with it being absent.
 */
val handler: HandlerDispatcher? = runCatching {
    HandlerMainDispatcher(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

/**
 * Only the async path uses reflection: on P and later the static createAsync is invoked with a
 * null receiver, and errors there propagate; before P a missing hidden constructor falls back to a
 * plain Handler.
 */
fun createHandler(looper: Looper, async: Boolean): Handler = when {
    async && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ->
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    async -> {
        // Before P the async constructor is hidden; fall back to a plain handler when it is missing.
        try {
            val constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.java
            )
            constructor.newInstance(looper, null, true)
        } catch (ex: NoSuchMethodException) {
            Handler(looper)
        }
    }
    else -> Handler(looper)
}
