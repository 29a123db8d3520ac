package app.mvi

import android.os.Parcelable

/**
 * Extends EventPusher, so a reducer emits both states and one-time events. post always renders,
 * updateState lets the caller choose updateUi, and latestState only reads currentState.
 */
interface StateReducer<A, S : Parcelable, E> : EventPusher<E> {
    /**
     * The initial state assigned when the reducer is created.
     */
    val initialState: S

    /**
     * Returns the last state value attributed to the reducer.
     */
    val currentState: S

    /**
     * Posts a new [viewState] for observers to watch. Set [updateUi] to `false` if the new state
     * should not be rendered by observers.
     */
    fun setState(viewState: S, updateUi: Boolean = true)

    /**
     * Indicates to the [StateReducer] that the current state is the [previousState] and that
     * the [action] should be reduced into a new state.
     */
    fun reduce(action: A, previousState: S)

    /**
     * Same as [StateReducer.setState], but posts the receiver state; [updateUi] defaults to `true`.
     */
    fun S.postState(updateUi: Boolean = true)

    /**
     * Posts [viewState] so that it updates the UI.
     */
    fun post(viewState: S) = viewState.postState()

    /**
     * Returns [currentState].
     */
    fun latestState(): S = currentState

    /**
     * Sets the receiver as the new state through [setState].
     */
    fun S.updateState(updateUi: Boolean) = setState(this, updateUi)
}
