/*
 * Passes each reducer coroutine exception to BeaconLogger.e with the reducer name; the coroutine
 * context is not used and nothing is rethrown.
 */
package app.beacon.store

import app.mvi.CoroutineErrorHandler
import kotlin.coroutines.CoroutineContext
import logging.BeaconLogger

internal class ReducerErrorLogger : CoroutineErrorHandler {

    override fun handleException(reducer: String, coroutineContext: CoroutineContext, exception: Throwable) {
        BeaconLogger.e(exception, "Reducer \"$reducer\" threw exception: $exception")
    }
}
