package com.melvinia.beacon.internal.data.remote.chat

/**
 * A person in a chat, as the backend and the realtime service describe them.
 */
data class UserApi(val id: String, val displayName: String? = null, val photo: String? = null)

/**
 * The realtime channels of a chat.
 */
data class ChatEnvelope(val pusherPresence: String, val pusherPrivate: String)
