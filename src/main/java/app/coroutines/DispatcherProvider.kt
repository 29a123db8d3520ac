package app.coroutines

/**
 * Part of [app.mvi.MviCoroutineConfig]: where coroutine work is dispatched.
 */
class DispatcherProvider
