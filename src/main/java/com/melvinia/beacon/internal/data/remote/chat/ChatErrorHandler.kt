package com.melvinia.beacon.internal.data.remote.chat

import retrofit2.HttpException

/**
 * Tells the failures that mean the chat is gone, so that work on it stops.
 */
class ChatErrorHandler {
    fun handleChatMissingOrIgnore(e: Throwable) = e is HttpException && e.code() in setOf(404, 410)
}
