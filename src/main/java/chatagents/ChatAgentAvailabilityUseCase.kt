package chatagents

import com.melvinia.beacon.internal.data.remote.BeaconApi
import store.DataStore

/**
 * Whether an agent is there to chat now.
 */
class ChatAgentAvailabilityUseCase internal constructor(private val api: BeaconApi, private val datastore: DataStore) {
    suspend fun isAvailable() = api.chatAvailability(datastore.beaconId).available
}
