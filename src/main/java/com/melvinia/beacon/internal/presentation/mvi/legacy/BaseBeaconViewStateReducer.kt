package com.melvinia.beacon.internal.presentation.mvi.legacy

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.beacon.store.ChatState
import app.events.Event
import app.events.EventBus
import base.Action
import base.State
import mvi.Effect

/**
 * The base of the screens' reducers. A screen observes it as its [EventBus]: every state set and
 * every effect emitted reaches the screen on the main thread, in order, from whichever thread it
 * came.
 */
internal abstract class BaseBeaconViewStateReducer : EventBus, DefaultLifecycleObserver {

    private val mainThread = Handler(Looper.getMainLooper())

    override val states: LiveData<State> = MutableLiveData()
    override val events: LiveData<Event<Effect>> = MutableLiveData()

    /**
     * The state set last.
     */
    @Volatile
    var state: State = State.Initial
        private set

    abstract fun reduce(action: Action, previousState: State)

    fun setState(state: State) {
        this.state = state
        mainThread.post { (states as MutableLiveData).value = state }
    }

    fun updateChatState(state: ChatState) = setState(state)

    fun emitEffect(effect: Effect) {
        mainThread.post { (events as MutableLiveData).value = Event(effect) }
    }
}
