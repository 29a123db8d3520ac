/*
 * Forwards every event of the chat's channels to RealtimeEventHandler as its name and raw JSON
 * data, so the parser decides what each one means. The private listener records a refused
 * subscription in authError, which stays true once set. The presence listener adds one rule: any
 * member leaving the presence channel is reported as an agent-left event for the current chat,
 * built as JSON so that it takes the same path through the handler.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import logging.BeaconLogger

/**
 * Hands the chat's private channel events to the handler, and notes a refused subscription.
 */
internal open class PusherPrivateChannelEventListener(protected val handler: RealtimeEventHandler) : PrivateChannelEventListener {

    @Volatile
    var authError = false

    override fun onEvent(event: PusherEvent) = handler.handle(event.eventName, event.data)

    override fun onSubscriptionSucceeded(channelName: String) = BeaconLogger.debug("Subscribed to $channelName")

    override fun onAuthenticationFailure(message: String?, e: Exception?) {
        authError = true
        BeaconLogger.warn(e, "Subscription refused: $message")
    }
}

/**
 * The same for the presence channel; an agent leaving it has left the chat.
 */
internal class PusherPresenceChannelEventListener(
    handler: RealtimeEventHandler,
    private val chatDatastore: ChatDatastore
) : PusherPrivateChannelEventListener(handler), PresenceChannelEventListener {

    /**
     * Arrivals and the initial member list are ignored; only departures are acted on.
     */
    override fun onUsersInformationReceived(channelName: String, users: Set<User>) = Unit

    override fun userSubscribed(channelName: String, user: User) = Unit

    override fun userUnsubscribed(channelName: String, user: User) {
        // Nothing is sent when there is no current chat. Example: chat "c1" gives {"chatId":"c1"},
        // which the parser turns into AgentLeft("c1").
        chatDatastore.chatId?.let { handler.handle(EventType.AGENT_LEFT.eventName, "{\"chatId\":\"$it\"}") }
    }
}
