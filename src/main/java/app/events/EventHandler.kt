/*
 * Receives a screen's states through onEffect and its one-time effects through onEvent.
 */
package app.events

import base.State
import mvi.Effect

interface EventHandler {
    fun onEffect(state: State)

    fun onEvent(event: Effect)
}
