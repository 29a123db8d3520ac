package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.UserApi
import state.ChatState

sealed class RealtimeEventData {
    data class AddMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    data class UpdateMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    object InactivityCustomer : RealtimeEventData()
    data class AgentJoined(val agent: UserApi) : RealtimeEventData()
    data class EndChat(val chatId: String, val reason: ChatState.EndReason) : RealtimeEventData()
    data class AgentLeft(val chatId: String) : RealtimeEventData()
    data class AgentTyping(val isNote: Boolean) : RealtimeEventData()
    data class AgentTypingStopped(val isNote: Boolean) : RealtimeEventData()
}

/**
 * The data of a realtime event; each event fills in the fields it has.
 */
data class RealtimeEventPayload(
    val eventId: String? = null,
    val chatId: String? = null,
    val reason: ChatState.EndReason? = null,
    val agent: UserApi? = null
)

/**
 * What a client sends when its user types: the user, and whether they type an internal note.
 */
data class RealTimeEventWithUserApiWrapper(val eventWrapper: RealTimeEventUserWrapper, val isNote: Boolean = false)

data class RealTimeEventUserWrapper(val user: UserApi)
