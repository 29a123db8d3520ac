package coroutines

import app.events.Event
import app.mvi.ErrorOutcome
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Holds one-time events until they are collected; each event reaches one collector once.
 */
class EventQueue<E> {

    private val channel = Channel<Event<E>>(Channel.UNLIMITED)

    fun events(): Flow<Event<E>> = channel.receiveAsFlow()

    /**
     * An event that is an [ErrorOutcome] is wrapped so that the wrapper is one too.
     */
    suspend fun push(event: E) {
        channel.send(if (event is ErrorOutcome) OutcomeEvent(event, event) else Event(event))
    }

    private class OutcomeEvent<E>(content: E, outcome: ErrorOutcome) :
        Event<E>(content), ErrorOutcome by outcome
}
