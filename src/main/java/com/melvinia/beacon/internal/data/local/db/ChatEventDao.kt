package com.melvinia.beacon.internal.data.local.db

/**
 * The chat's events kept on the device.
 */
class ChatEventDao {

    data class EventFull(val id: String, val chatId: String)
}
