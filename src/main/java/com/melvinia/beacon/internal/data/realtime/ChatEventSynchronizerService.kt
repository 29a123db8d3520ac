/*
 * Starts and stops realtime chat syncing: periodic message-count polling plus the Pusher
 * connection; stop reverses start's order.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.realtime.pusher.PusherService

internal class ChatEventSynchronizerService(
    private val messageCountChecker: MessageCountChecker,
    private val pusherService: PusherService,
) {

    fun start() {
        // Each successful count check asks Pusher to refresh its connection if needed.
        messageCountChecker.start { pusherService.refreshConnectionIfNeeded() }
        pusherService.connect()
    }

    fun stop() {
        pusherService.disconnect()
        messageCountChecker.stop()
    }
}
