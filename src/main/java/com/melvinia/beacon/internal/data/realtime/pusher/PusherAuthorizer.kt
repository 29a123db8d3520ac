/*
 * Signs each realtime channel subscription for the current chat by posting the channel name and
 * socket id to the backend, blocking on execute(). A failed call, a non-2xx code or a missing body
 * sets authError and throws AuthorizationFailureException. The flag stays set until
 * resetAuthErrorFlags(), so hasAuthErrorOccurred() reports any refusal since the last reset.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.ChannelAuthorizer
import store.DataStore

/**
 * Asks the backend to sign each subscription to the chat's channels, and remembers a refusal so
 * that the connection is authorised again later.
 */
internal class PusherAuthorizer(
    private val api: BeaconApi,
    private val datastore: DataStore,
    private val chatDatastore: ChatDatastore
) : ChannelAuthorizer {

    @Volatile
    private var authError = false

    override fun authorize(channelName: String, socketId: String): String {
        // Without a chat id there is nothing to sign; this throw leaves authError unchanged.
        val chatId = chatDatastore.chatId ?: throw AuthorizationFailureException("No chat to subscribe to")
        val response = try {
            api.realtimeAuth(datastore.beaconId, chatId, channelName, socketId).execute()
        } catch (e: Exception) {
            authError = true
            throw AuthorizationFailureException(e)
        }
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            authError = true
            throw AuthorizationFailureException("Subscription to $channelName refused: ${response.code()}")
        }
        // The backend's JSON is handed to the realtime client unchanged; string() reads the body
        // and closes it.
        return body.string()
    }

    fun hasAuthErrorOccurred() = authError

    fun resetAuthErrorFlags() {
        authError = false
    }
}
