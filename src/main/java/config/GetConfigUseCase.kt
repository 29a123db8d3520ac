package config

import com.melvinia.beacon.internal.data.remote.BeaconApi
import store.DataStore

/**
 * Fetches the beacon's configuration and its agents, and stores them.
 */
class GetConfigUseCase internal constructor(private val api: BeaconApi, private val datastore: DataStore) {

    sealed class Result {
        object Success : Result()
        data class Failure(val exception: Throwable) : Result()

        /**
         * The server knows no valid configuration for the beacon.
         */
        object Invalid : Result()
    }

    suspend fun getConfig(): Result = try {
        val beacon = api.beacon(datastore.beaconId)
        if (beacon.config.isValid()) {
            datastore.setConfig(beacon.config)
            datastore.setAgents(beacon.agents)
            Result.Success
        } else {
            Result.Invalid
        }
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
