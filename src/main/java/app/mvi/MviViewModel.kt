package app.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.events.Event
import com.melvinia.common.mvi.MviReducer

/**
 * Base ViewModel for **MVI**.
 *
 * The View propagates its own actions to its [MviViewModel], which hands them to its [MviReducer]
 * to be reduced into a new state (MviViewState).
 *
 *  We can describe this flow with the following steps:
 *  1. The user interacts with the View.
 *  1. The View propagates its intent to the [MviViewModel] (via [MviReducer]).
 *  1. The [MviViewModel] processes such intent and comes back with a new State (also via
 *     [MviReducer]).
 *  1. The View renders the new State.
 *  1. Repeat step `1.`
 */
public open class MviViewModel<A, S : Parcelable, E> internal constructor(
    private val reducer: MviReducer<A, S, E>
) : ViewModel() {

    /**
     * Subscribes the reducer to events from a [LifecycleOwner]'s [Lifecycle].
     *
     * @param lifecycleOwner the [LifecycleOwner].
     */
    public open fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        // The reducer itself is the observer, so it receives every lifecycle change of this owner.
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    // State data
    private val stateData = MediatorLiveData<MviViewState<S>>()

    /**
     * [MediatorLiveData] containing the current [MviViewState] state.
     *
     */
    public val state: MediatorLiveData<MviViewState<S>>
        get() = stateData

    // Event data
    private val eventData = MediatorLiveData<Event<E>>()

    /**
     * [MediatorLiveData] containing the current [Event] state.
     *
     */
    public val events: MediatorLiveData<Event<E>>
        get() = eventData

    /**
     * Calls the [StateReducer] to reduce the [action] into a [MviViewState].
     *
     * @param action external action for how MviViewState should change.
     */
    public open fun dispatch(action: A) {
        // stateData is seeded with the initial state in init, so the current state is read from
        // there.
        reducer.reduce(action, stateData.value!!.viewState)
    }

    /**
     * Allow the MviReducer to recover its state from [saveState].
     */
    public open fun restoreState(bundle: Bundle) = reducer.restoreState(bundle)

    /**
     * Allow the MviReducer to save its state for a later [restoreState].
     */
    public open fun saveState(bundle: Bundle) = reducer.saveState(bundle)

    /**
     * This block comes after the stateData and eventData initializers, which run in textual order;
     * moved above them, both would still be null here.
     */
    init {
        // Binding viewModelScope ties the reducer's coroutine work to this ViewModel, cancelled
        // when it is cleared.
        reducer.bindScope(this.viewModelScope)

        // Initialize stateData with the current initialState
        stateData.value = MviViewState(reducer.initialState)

        // Subscribe to all MviStates and add them to stateData
        stateData.addSource(reducer.observeViewState()) { stateData.value = it }

        // Subscribe to all one-time events; a failed ErrorOutcome is rethrown instead of delivered
        eventData.addSource(reducer.liveEvents) { event ->
            when {
                event is ErrorOutcome -> {
                    if (event.isFailure) {
                        // Thrown from the observer callback, so a failed outcome is never stored
                        // in eventData.
                        throw event.failure
                    }
                }
            }
            // Every other event, including a successful ErrorOutcome, is forwarded unchanged.
            eventData.value = event
        }
    }
}
