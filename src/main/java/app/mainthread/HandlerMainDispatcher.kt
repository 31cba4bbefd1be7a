// Own stand-in for kotlinx.coroutines' internal HandlerContext constructor: the dispatcher that posts to a handler.
package app.mainthread

import android.os.Handler
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Builds a dispatcher that runs its blocks on [handler].
 */
@Suppress("FunctionName")
fun HandlerMainDispatcher(handler: Handler): HandlerDispatcher = handler.asCoroutineDispatcher()
