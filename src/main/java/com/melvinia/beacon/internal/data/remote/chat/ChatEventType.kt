/*
 * Kinds of chat event, with entries named in lower camel case.
 */
package com.melvinia.beacon.internal.data.remote.chat

@Suppress("EnumEntryName")
enum class ChatEventType {
    message,
    isTypingMessage,
    lineItem,
    attachment,
    unfurledMedia
}
