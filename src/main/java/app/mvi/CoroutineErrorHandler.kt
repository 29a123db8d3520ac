/*
 * Receives exceptions from coroutines, tagged with a reducer name and the coroutine context.
 */
package app.mvi

import kotlin.coroutines.CoroutineContext

interface CoroutineErrorHandler {

    fun handleException(
        reducer: String,
        coroutineContext: CoroutineContext,
        exception: Throwable
    )
}
