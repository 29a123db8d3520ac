package app.events

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s, simplifying the pattern of checking if the [Event]'s content has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the [Event]'s contents has not been handled.
 */
internal open class EventObserver<T>(
    private val onEventUnhandledContent: (T) -> Unit
) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        // A null event or already-consumed content skips the callback. Reading the content
        // consumes it for every other observer too.
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
