/*
 * Holds a screen's state in a state flow exposed as LiveData, and one-off events in an event queue
 * exposed as LiveData. Subclasses change state through setState or postState and emit events
 * through pushEvent. State can be written to a Bundle and read back through a saver. bindScope
 * must run before runAsync is called without a scope, or pushEvent with a null scope, because both
 * then read the lateinit viewModelScope.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import app.coroutines.AppCoroutineScope
import coroutines.EventQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import app.events.Event

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import app.mvi.MviCoroutineConfig
import app.mvi.MviViewState
import app.mvi.StateObserver
import app.mvi.StateReducer
import app.mvi.ViewStateBundleStore
import app.mvi.ViewStateSaver

abstract class MviReducer<A, S : Parcelable, E>(
    coroutineConfig: MviCoroutineConfig,
    viewStateStore: ViewStateSaver<S>? = null
) : StateReducer<A, S, E>, DefaultLifecycleObserver {
    private var viewStateListener: StateObserver<S>? = null
    lateinit var viewModelScope: CoroutineScope
    /**
     * Is null when the config has no handler; otherwise each uncaught exception is forwarded with
     * this reducer's tag.
     */
    private val exceptionHandler: CoroutineExceptionHandler? =
        coroutineConfig.coroutineExceptionHandler?.let { errorHandler ->
            object :
                AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable
                ) {
                    errorHandler.handleException(tag, context, exception)
                }
            }
        }

    /**
     * Lazy, so the abstract tag is read on first use and not while the base constructor runs.
     */
    private val viewStateStore: ViewStateSaver<S> by lazy {
        viewStateStore ?: ViewStateBundleStore(tag)
    }

    abstract val tag: String

    private val appCoroutineScope: AppCoroutineScope = coroutineConfig.appCoroutineScope

    /**
     * Seeded lazily from initialState; a state flow always holds one value, so currentState's
     * last() has an element.
     */
    private val viewStateFlow: MutableStateFlow<MviViewState<S>> by lazy {
        MutableStateFlow(MviViewState(initialState))
    }

    private val viewStateLiveData: LiveData<MviViewState<S>> by lazy {
        viewStateFlow.asLiveData()
    }

    private val eventQueue = EventQueue<E>()
    open val liveEvents: LiveData<Event<E>> = eventQueue.events().asLiveData()

    override val currentState: S
        get() = viewStateFlow.replayCache.last().viewState

    fun restoreState(bundle: Bundle) {
        // A null result leaves the current state unchanged.
        viewStateStore.restore(bundle)?.let { it.postState() }
    }

    fun saveState(bundle: Bundle) {
        viewStateStore.save(bundle, currentState)
    }

    fun getConfig(): AppCoroutineScope = appCoroutineScope

    // Adds the exception handler, if there is one, to the given scope
    fun bindScope(scope: CoroutineScope) {
        // Reading viewModelScope before this runs throws, since it is lateinit.
        viewModelScope = exceptionHandler?.let {
            scope.plus(it)
        } ?: scope
    }

    open fun observeViewState(): LiveData<MviViewState<S>> = viewStateLiveData

    fun <T> runAsync(
        scope: CoroutineScope = viewModelScope,
        function: suspend () -> T
    ) {
        scope.launch { function() }
    }

    override fun pushEvent(
        viewEvent: E,
        coroutineScope: CoroutineScope?
    ) {
        (coroutineScope ?: viewModelScope).launch {
            eventQueue.push(viewEvent)
        }
    }

    override fun setState(
        viewState: S,
        updateUi: Boolean
    ) {
        // The listener runs before the flow changes, so currentState still returns the previous
        // state during this call.
        viewStateListener?.onStateChanged(viewState)

        viewStateFlow.update {
            MviViewState(viewState, updateUi)
        }
    }

    override fun S.postState(updateUi: Boolean) = setState(this, updateUi)
}
