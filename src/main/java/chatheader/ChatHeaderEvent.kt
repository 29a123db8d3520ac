/*
 * One-time signals from the chat header: agents available or not, an agent assigned or gone, a
 * refresh, and an end animation.
 */
package chatheader

sealed class ChatHeaderEvent {
    object NoAgentsAvailable : ChatHeaderEvent()
    object AgentsAvailable : ChatHeaderEvent()
    object AgentAssigned : ChatHeaderEvent()
    data class AgentLeft(val hasAgentsRemaining: Boolean) : ChatHeaderEvent()
    object Refresh : ChatHeaderEvent()
    object AnimateEnd : ChatHeaderEvent()
}
