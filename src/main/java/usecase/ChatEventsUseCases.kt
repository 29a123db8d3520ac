package usecase

import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.remote.BeaconApi
import store.DataStore

/**
 * Fetches a chat event from the backend and keeps it with the chat's events.
 */
class MessageAddedUseCase internal constructor(
    private val api: BeaconApi,
    private val datastore: DataStore,
    private val chatDatastore: ChatDatastore,
    private val chatEventDao: ChatEventDao
) {
    suspend fun addMessage(eventId: String) {
        val chatId = chatDatastore.chatId ?: return
        chatEventDao.insert(api.chatEvent(datastore.beaconId, chatId, eventId))
    }
}

/**
 * An edited event replaces the one kept.
 */
class MessageUpdatedUseCase internal constructor(private val messageAddedUseCase: MessageAddedUseCase) {
    suspend fun updateMessage(eventId: String) = messageAddedUseCase.addMessage(eventId)
}

/**
 * Compares the backend's event count with the device's and fetches the events when they differ.
 */
class MessageCountCheckerUseCase internal constructor(
    private val api: BeaconApi,
    private val datastore: DataStore,
    private val chatDatastore: ChatDatastore,
    private val chatEventDao: ChatEventDao
) {
    suspend fun execute() {
        val chatId = chatDatastore.chatId ?: return
        if (api.chatEventCount(datastore.beaconId, chatId).count != chatEventDao.count(chatId)) {
            chatEventDao.insert(*api.chatEvents(datastore.beaconId, chatId).toTypedArray())
        }
    }
}
