package com.melvinia.beacon.internal.data.local.db

/**
 * The chat's events kept on the device, by chat.
 */
class ChatEventDao {

    /**
     * An event of a chat: a message, a line such as "agent joined", or a file.
     */
    data class EventFull(val id: String, val chatId: String, val type: String, val body: String = "", val author: String? = null)

    private val events = mutableMapOf<String, MutableMap<String, EventFull>>()

    /**
     * Adds the events, replacing those with the same id.
     */
    @Synchronized
    fun insert(vararg event: EventFull) = event.forEach { events.getOrPut(it.chatId) { linkedMapOf() }[it.id] = it }

    @Synchronized
    fun events(chatId: String): List<EventFull> = events[chatId]?.values?.toList().orEmpty()

    fun count(chatId: String) = events(chatId).size
}
