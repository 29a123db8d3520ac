/*
 * Polls the message count in the background. start() stores a refresh callback and launches a
 * coroutine that runs the use case, calls the callback on success, waits and repeats. start() and
 * stop() share the timer field, which holds the current loop's job.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.BeaconLogger
import usecase.MessageCountCheckerUseCase

/**
 * Calls an API endpoint with a set interval to check the message count.
 *
 * After each successful check the pusher refresh callback is invoked.
 */
internal class MessageCountChecker(
    private val messageCountCheckerUseCase: MessageCountCheckerUseCase,
    private val chatErrorHandler: ChatErrorHandler,
    ioContext: CoroutineContext = Dispatchers.IO,
    private var timer: Job = SupervisorJob(),
    private val waitPeriodInMilli: Long = 30 * 1000L // 30 seconds
) {
    /**
     * Logs failures that escape the loop coroutine instead of letting them propagate.
     */
    private val logExceptionHandler = CoroutineExceptionHandler { _, exception ->
        BeaconLogger.e(exception, "MessageCountChecker Coroutine ExceptionHandler Caught $exception")
    }

    private val backgroundScope = CoroutineScope(ioContext + logExceptionHandler)

    /**
     * A no-op until start() replaces it.
     */
    private var pusherRefreshCallback = {}

    private suspend fun recursiveMessageCountCheck() {
        try {
            messageCountCheckerUseCase.execute()
            pusherRefreshCallback()
        } catch (e: Throwable) {
            // A true result stops polling; false leaves the loop to retry after the delay.
            if (chatErrorHandler.handleChatMissingOrIgnore(e)) {
                stop()
            } else {
                BeaconLogger.debug("Ignoring Error checking the message count as we'll try again in soon. ${e.message}")
            }
        }

        // The wait also follows failures, so retries keep the same spacing, 30 seconds by default.
        delay(waitPeriodInMilli)
        recursiveMessageCountCheck()
    }

    fun start(pusherRefresh: () -> Unit) {
        pusherRefreshCallback = pusherRefresh
        // Cancels any earlier loop so repeated start calls leave only one running.
        timer.cancel()
        timer = backgroundScope.launch(start = CoroutineStart.LAZY) {
            recursiveMessageCountCheck()
        }
        timer.start()
    }

    fun stop() {
        if (!timer.isActive) {
            return
        }
        timer.cancel()
    }
}
