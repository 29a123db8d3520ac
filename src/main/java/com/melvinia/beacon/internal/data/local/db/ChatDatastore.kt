package com.melvinia.beacon.internal.data.local.db

import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelope
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * The chat going on: its id, its realtime channels, and the agent who has it.
 */
class ChatDatastore {
    @Volatile var chatId: String? = null
    @Volatile var envelope: ChatEnvelope? = null
    @Volatile var agent: UserApi? = null
    @Volatile var agentTyping = false

    fun hasChat(chatId: String) = chatId == this.chatId
}
