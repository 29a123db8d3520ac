package repository

import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelope
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import datasource.ChatDataSource
import store.DataStore

/**
 * The chat going on, from the device or from the backend.
 */
class ChatRepository internal constructor(
    private val api: BeaconApi,
    private val datastore: DataStore,
    private val chatDatastore: ChatDatastore
) {

    /**
     * The chat's realtime channels; fetched ones are kept. Null without a chat, or when the cache
     * holds none.
     */
    suspend fun getChatEnvelope(source: ChatDataSource): ChatEnvelope? {
        val chatId = chatDatastore.chatId ?: return null
        if (source == ChatDataSource.REMOTE) {
            chatDatastore.envelope = api.chatEnvelope(datastore.beaconId, chatId)
        }
        return chatDatastore.envelope
    }

    /**
     * The agent who has the chat.
     */
    fun getCurrentUser(): UserApi? = chatDatastore.agent
}
