/*
 * Requests the chat header handles: an agent list loaded or updated, an agent assigned, the chat
 * ended with or without animation, or an exit.
 */
package chatheader

import app.chat.model.AssignedAgent
import com.melvinia.beacon.internal.domain.model.BeaconAgent

sealed class ChatHeaderAction {
    data class AgentsUpdated(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class AssignAgent(val assignedAgent: AssignedAgent) : ChatHeaderAction()
    data class AgentsLoaded(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class End(val shouldAnimate: Boolean) : ChatHeaderAction()
    object Exit : ChatHeaderAction()
}
