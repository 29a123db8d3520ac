/*
 * The delivery states of a chat event: sending, delivered, failed.
 */
package com.melvinia.beacon.internal.data.remote.chat

enum class ChatEventStatus {
    SENDING,
    DELIVERED,
    FAILED
}
