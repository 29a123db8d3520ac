package usecase

import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import state.ChatState

/**
 * An agent joined: the chat is theirs and goes on.
 */
class StartChatUseCase(private val chatDatastore: ChatDatastore, private val chatState: ChatState) {
    fun startChat(agent: UserApi) {
        chatDatastore.agent = agent
        chatState.start()
    }
}
