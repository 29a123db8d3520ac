/*
 * Turns a realtime event's name and raw JSON data into a RealtimeEventData. Typing events are read
 * through the user wrapper adapter, and customer inactivity needs no data. Every other name goes
 * through the payload adapter and then event(), which picks the type by name. Any exception while
 * parsing or building yields null, so callers get null for bad, incomplete or unknown events
 * alike.
 */
package com.melvinia.beacon.internal.data.realtime

import json.JsonParser

/**
 * Reads a realtime event by its name; an unknown event, or one without its data, is null.
 */
internal class RealtimeEventParser(parser: JsonParser) {

    private val payloads = parser.jsonAdapter(RealtimeEventPayload::class.java)
    private val typing = parser.jsonAdapter(RealTimeEventWithUserApiWrapper::class.java)

    fun parse(eventName: String, data: String): RealtimeEventData? = try {
        when (eventName) {
            // isNote falls back to false when the data leaves it out, since the wrapper gives it
            // that default.
            EventType.USER_TYPING.eventName -> typing.fromJson(data)?.let { RealtimeEventData.AgentTyping(it.isNote) }
            EventType.USER_STOPPED_TYPING.eventName -> typing.fromJson(data)?.let { RealtimeEventData.AgentTypingStopped(it.isNote) }
            EventType.CUSTOMER_INACTIVE.eventName -> RealtimeEventData.InactivityCustomer
            else -> payloads.fromJson(data)?.let { event(eventName, it) }
        }
    } catch (e: Exception) {
        // A required payload field left null throws from !! in event() and ends here as well.
        null
    }

    private fun event(eventName: String, payload: RealtimeEventPayload): RealtimeEventData? = with(payload) {
        when (eventName) {
            // Both message-added and event-added become AddMessage, so either one makes the caller
            // fetch that event by id.
            EventType.MESSAGE_ADDED.eventName, EventType.EVENT_ADDED.eventName -> RealtimeEventData.AddMessage(eventId!!, chatId!!)
            EventType.MESSAGE_UPDATED.eventName -> RealtimeEventData.UpdateMessage(eventId!!, chatId!!)
            EventType.AGENT_JOINED.eventName -> RealtimeEventData.AgentJoined(agent!!)
            EventType.CHAT_ENDED.eventName -> RealtimeEventData.EndChat(chatId!!, reason!!)
            EventType.AGENT_LEFT.eventName -> RealtimeEventData.AgentLeft(chatId!!)
            else -> null
        }
    }
}
