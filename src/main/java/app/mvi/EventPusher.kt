package app.mvi

import kotlinx.coroutines.CoroutineScope

/**
 * Lets implementers push events via [pushEvent].
 */
interface EventPusher<E> {
    /**
     * The scope defaults to null, which is what push() always passes.
     */
    fun pushEvent(viewEvent: E, coroutineScope: CoroutineScope? = null)

    /**
     * Pushes the receiver event via [pushEvent] without a coroutine scope.
     */
    fun E.push() = pushEvent(this)
}
