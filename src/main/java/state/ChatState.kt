package state

/**
 * The state of the chat session: whether a chat is going on, and why it ended.
 */
class ChatState {

    enum class EndReason {
        ENDED_BY_AGENT,
        ENDED_BY_CUSTOMER,
        STALE_UNASSIGNED,
        INACTIVE
    }

    data class Update(val isActive: Boolean, val endReason: EndReason?)
}
