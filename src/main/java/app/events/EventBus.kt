package app.events

import androidx.lifecycle.LiveData
import base.State
import mvi.Effect

/**
 * What a screen observes: the states it shows and the one-time effects it acts on.
 */
interface EventBus {
    val states: LiveData<State>
    val events: LiveData<Event<Effect>>
}
