/*
 * Bundles a dispatcher provider, an application coroutine scope and an optional, nullable error
 * handler into one value.
 */
package app.mvi

import app.coroutines.AppCoroutineScope
import app.coroutines.DispatcherProvider

data class MviCoroutineConfig(
    val dispatcherProvider: DispatcherProvider,
    val appCoroutineScope: AppCoroutineScope,
    val coroutineExceptionHandler: CoroutineErrorHandler?
)
