package state

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The state of the chat session: whether an agent has the chat, and why it ended.
 */
class ChatState {

    enum class EndReason {
        ENDED_BY_AGENT,
        ENDED_BY_CUSTOMER,
        STALE_UNASSIGNED,
        INACTIVE
    }

    data class Update(val isActive: Boolean, val endReason: EndReason?)

    private val state = MutableStateFlow(Update(isActive = false, endReason = null))

    val updates: StateFlow<Update> get() = state

    fun isActive() = state.value.isActive

    /**
     * An agent took the chat.
     */
    fun start() {
        state.value = Update(isActive = true, endReason = null)
    }

    fun endChat(reason: EndReason) {
        state.value = Update(isActive = false, endReason = reason)
    }

    /**
     * Back to waiting for an agent.
     */
    fun reset() {
        state.value = Update(isActive = false, endReason = null)
    }
}
