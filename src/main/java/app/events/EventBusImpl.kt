package app.events

import androidx.lifecycle.MutableLiveData
import base.State
import mvi.Effect

/**
 * The bus of a screen that has no reducer of its own.
 */
class EventBusImpl : EventBus {
    override val states = MutableLiveData<State>()
    override val events = MutableLiveData<Event<Effect>>()
}
