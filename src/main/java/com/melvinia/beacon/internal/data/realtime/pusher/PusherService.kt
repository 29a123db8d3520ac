/*
 * Keeps a Pusher realtime connection for a chat. Each time the connection reaches CONNECTED, it
 * reads the cached chat envelope to learn the presence and private channel names, then subscribes
 * to each channel if it is not already subscribed. State changes reach the connection listener,
 * whose subscription work runs on a background IO scope; failures there are logged. The two
 * channel names are shared state: the subscription coroutine sets them, disconnect clears them,
 * and typing sends read them. Auth-error flags in the authorizer and both listeners decide whether
 * refreshConnectionIfNeeded acts, and disconnect resets them.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import json.JsonParser
import app.presentation.common.RateLimiter
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeEventUserWrapper
import com.melvinia.beacon.internal.data.realtime.RealTimeEventWithUserApiWrapper
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.pusher.client.Pusher
import com.pusher.client.channel.Channel
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import repository.ChatRepository
import logging.BeaconLogger
import datasource.ChatDataSource
import kotlin.coroutines.CoroutineContext

internal class PusherService(
    private val chatRepository: ChatRepository,
    private val presenceListener: PusherPresenceChannelEventListener,
    private val privateListener: PusherPrivateChannelEventListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: Pusher,
    parser: JsonParser,
    ioContext: CoroutineContext = Dispatchers.IO,
    job: Job = SupervisorJob(),
    private val triggerThrottler: RateLimiter = RateLimiter(100)
) {
    private val realTimeUserParser = parser
        .jsonAdapter(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * Exceptions from coroutines launched on backgroundScope end up here and are logged instead of
     * propagating.
     */
    private val logExceptionHandler = CoroutineExceptionHandler { _, exception ->
        BeaconLogger.e(exception, "PusherService CoroutineExceptionHandler Caught $exception")
    }

    /**
     * With the default SupervisorJob, one failed subscription coroutine does not cancel the scope,
     * so later attempts can still launch.
     */
    private val backgroundScope = CoroutineScope(ioContext + logExceptionHandler + job)

    /**
     * An empty name means no channel is known yet; isPresenceChannelsReady treats it as not ready.
     */
    internal var presenceChannelName = ""
    private var privateChannelName = ""

    /**
     * These names are passed as the events bound to privateListener when subscribing.
     */
    private val privateChatEvents = arrayOf(
        EventType.MESSAGE_ADDED.toString(),
        EventType.MESSAGE_UPDATED.toString(),
        EventType.EVENT_ADDED.toString(),
        EventType.CHAT_ENDED.toString(),
        EventType.CUSTOMER_INACTIVE.toString()
    )

    private val presenceChatEvents = arrayOf(
        EventType.AGENT_JOINED.toString(),
        EventType.USER_TYPING.toString(),
        EventType.USER_STOPPED_TYPING.toString()
    )

    private val connectionEventListener = object : ConnectionEventListener {
        override fun onConnectionStateChange(connectionStateChange: ConnectionStateChange) {
            BeaconLogger.debug("State changed to ${connectionStateChange.currentState} from ${connectionStateChange.previousState}")
            // Subscription runs on every transition to CONNECTED, reconnects included; other
            // states are only logged.
            when (connectionStateChange.currentState) {
                ConnectionState.CONNECTED -> onConnected()
                ConnectionState.DISCONNECTED -> BeaconLogger.debug("Pusher Disconnected")
                else -> BeaconLogger.debug("Pusher IN_FLIGHT")
            }
        }

        override fun onError(message: String?, code: String?, e: Exception?) {
            BeaconLogger.warn(e, "There was a problem connecting! $code : $message")
        }
    }

    /**
     * Read fresh from the live connection on each access.
     */
    private val isConnected: Boolean
        get() = pusher.connection.state == ConnectionState.CONNECTED

    private fun onConnected() {
        BeaconLogger.info("Pusher Connected. Next: authenticate and subscribe to private and presence channels")
        requestAuthTokensAndSubscribe()
    }

    private fun requestAuthTokensAndSubscribe() {
        backgroundScope.launch {
            // If no envelope is cached, nothing is subscribed and the stored names keep their
            // previous values.
            val chatEnvelopeDB = chatRepository.getChatEnvelope(ChatDataSource.CACHE)
            chatEnvelopeDB?.let {
                // Names are stored before subscribing so isPresenceChannelsReady and
                // sendUserTyping can look the channel up.
                presenceChannelName = it.pusherPresence
                privateChannelName = it.pusherPrivate
                subscribeToPresenceChannel(presenceChannelName)
                subscribeToPrivateChannel(privateChannelName)
            }
        }
    }

    private fun resetAuthAndListenerErrors() {
        pusherAuthorizer.resetAuthErrorFlags()
        presenceListener.authError = false
        privateListener.authError = false
    }

    private fun subscribeToPresenceChannel(channelName: String) {
        // A non-null channel is left alone, so repeated CONNECTED events or refreshes do not
        // subscribe a second time.
        val channel: Channel? = pusher.getPresenceChannel(channelName)
        if (channel == null) {
            pusher.subscribePresence(
                channelName,
                presenceListener,
                *presenceChatEvents
            )
        } else {
            BeaconLogger.debug("presenceChannel $channelName isSubscribed? ${channel.isSubscribed}")
        }
    }

    private fun subscribeToPrivateChannel(channelName: String) {
        val channel: Channel? = pusher.getPrivateChannel(channelName)
        if (channel == null) {
            pusher.subscribePrivate(
                channelName,
                privateListener,
                *privateChatEvents
            )
        } else {
            BeaconLogger.debug("privateChannel $channelName isSubscribed? ${channel.isSubscribed}")
        }
    }

    /**
     * ConnectionState.ALL makes the listener receive every state change, which the CONNECTED
     * handling depends on.
     */
    fun connect() {
        pusher.connect(
            connectionEventListener,
            ConnectionState.ALL
        )
    }

    /**
     * Clearing the names makes isPresenceChannelsReady false, so typing sends do nothing until the
     * next subscription. Resetting the flags keeps old auth errors from triggering a later
     * refresh.
     */
    fun disconnect() {
        pusher.disconnect()
        presenceChannelName = ""
        privateChannelName = ""
        resetAuthAndListenerErrors()
    }

    /**
     * The null check must come before reading isSubscribed from the second lookup.
     */
    fun isPresenceChannelsReady(): Boolean =
        presenceChannelName.length > 0 &&
            pusher.getPresenceChannel(presenceChannelName) != null &&
            pusher.getPresenceChannel(presenceChannelName).isSubscribed &&
            isConnected

    // We only want to refresh authentication if there is an error already occurred
    internal fun refreshConnectionIfNeeded() {
        // Any one of the three flags is enough. When not connected, connect() leads to CONNECTED,
        // which subscribes anyway.
        if (pusherAuthorizer.hasAuthErrorOccurred() ||
            presenceListener.authError ||
            privateListener.authError
        ) {
            BeaconLogger.debug("Re-Auth Pusher due to auth error")
            // requestAuthTokensAndSubscribe only if already connected
            if (isConnected) requestAuthTokensAndSubscribe()
            else connect()
        }
    }

    fun sendUserTyping(customer: UserApi, isTyping: Boolean) {
        // Nothing can be sent before the presence channel is subscribed, or after a disconnect.
        if (!isPresenceChannelsReady()) return
        // The send runs inside the throttler, so RateLimiter decides how often typing events go
        // out, not the caller.
        triggerThrottler.runIfIntervalElapsed {
            val channel =
                pusher.getPresenceChannel(presenceChannelName)
            // The customer is wrapped twice and serialized with the adapter built from the parser.
            val data = realTimeUserParser.toJson(
                RealTimeEventWithUserApiWrapper(
                    eventWrapper = RealTimeEventUserWrapper(user = customer)
                )
            )
            // isTyping true sends USER_TYPING and false sends USER_STOPPED_TYPING. Both are among
            // the events bound on the presence channel.
            channel.trigger(
                if (isTyping) EventType.USER_TYPING.eventName
                else EventType.USER_STOPPED_TYPING.eventName,
                data
            )
        }
    }
}
