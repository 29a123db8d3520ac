package com.melvinia.beacon.internal.data.realtime

/**
 * The realtime events of a chat, by their name on the wire. Events that a client sends to the
 * channel's other members carry the "client-" prefix the realtime protocol asks for.
 */
enum class EventType(val eventName: String) {
    MESSAGE_ADDED("message-added"),
    MESSAGE_UPDATED("message-updated"),
    EVENT_ADDED("event-added"),
    CHAT_ENDED("chat-ended"),
    CUSTOMER_INACTIVE("customer-inactive"),
    AGENT_JOINED("agent-joined"),
    AGENT_LEFT("agent-left"),
    USER_TYPING("client-user-typing"),
    USER_STOPPED_TYPING("client-user-stopped-typing");

    override fun toString() = eventName
}
