/*
 * Records in the chat datastore whether the agent is typing.
 */
package usecase

import com.melvinia.beacon.internal.data.local.db.ChatDatastore

class AgentTypingUseCase(private val chatDatastore: ChatDatastore) {
    fun setTyping(typing: Boolean) {
        chatDatastore.agentTyping = typing
    }
}
