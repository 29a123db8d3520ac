package chatheader

import agents.AgentList
import android.os.Parcelable
import app.chat.model.AssignedAgent
import kotlinx.parcelize.Parcelize

/**
 * What the chat header shows.
 */
@Parcelize
data class ChatHeaderState(
    val status: ChatHeaderStatus,
    val title: String? = null,
    val subtitle: String? = null,
    val agents: AgentList? = null,
    val assignedAgent: AssignedAgent? = null
) : Parcelable {

    /**
     * A status without what it shows: agents without a list, an assignment without the agent.
     */
    val isInvalid: Boolean
        get() = when (status) {
            ChatHeaderStatus.AGENTS, ChatHeaderStatus.AGENT_LEFT -> agents == null
            ChatHeaderStatus.AGENT_ASSIGNED -> assignedAgent == null
            else -> false
        }

    val assignedAgentName: CharSequence? get() = assignedAgent?.name
}
