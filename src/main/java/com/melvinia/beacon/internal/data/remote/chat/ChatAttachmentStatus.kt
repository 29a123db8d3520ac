package com.melvinia.beacon.internal.data.remote.chat

/**
 * Whether an attachment is being downloaded to open it.
 */
enum class ChatAttachmentStatus {
    Idle,
    Downloading
}
