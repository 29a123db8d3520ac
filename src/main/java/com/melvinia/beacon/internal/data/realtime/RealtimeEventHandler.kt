/*
 * Turns raw realtime events into chat updates. handle parses each event name and payload, then
 * dispatches on the parsed type to a private handler that launches its work on a shared background
 * scope, so handle returns before the use cases, HelpBot or ChatState have finished. Handlers that
 * carry a chat id first check that ChatDatastore knows the chat and drop the event otherwise. Any
 * parsed type not matched in handle is only logged.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import repository.ChatRepository
import state.ChatState
import state.HelpBot
import usecase.StartChatUseCase
import logging.BeaconLogger
import usecase.AgentTypingUseCase
import usecase.MessageAddedUseCase
import usecase.MessageUpdatedUseCase

/**
 * ioContext defaults to Dispatchers.IO; passing another context changes where every launched
 * handler runs.
 */
internal class RealtimeEventHandler(
    private val chatRepository: ChatRepository,
    private val parser: RealtimeEventParser,
    private val chatState: ChatState,
    private val helpBot: HelpBot,
    private val agentTypingUseCase: AgentTypingUseCase,
    private val messageAddedUseCase: MessageAddedUseCase,
    private val messageUpdatedUseCase: MessageUpdatedUseCase,
    private val chatDatastore: ChatDatastore,
    internal val startChatUseCase: StartChatUseCase,
    ioContext: CoroutineContext = Dispatchers.IO
) {

    /**
     * Parent of every launched handler; because it is a SupervisorJob, one failing handler does
     * not cancel this job or the other handlers.
     */
    private val job = SupervisorJob()

    // Logs failures of the background coroutines instead of letting them crash
    private val logExceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            BeaconLogger.e(exception," RealtimeEventHandler CoroutineExceptionHandler Caught ${exception.message}")
        }
    }

    private val backgroundScope = CoroutineScope(ioContext + job + logExceptionHandler)

    private fun handleAgentAdded(agent: UserApi) {
        // Unlike the message and chat-end handlers, this path does no hasChat check, so a join
        // event starts a chat for the agent whatever chat id it came with.
        backgroundScope.launch {
            BeaconLogger.debug("Agent added $agent")
            startChatUseCase.startChat(agent)
        }
    }

    private fun handleAgentLeftChat(chatId: String) {
        // The check runs synchronously on the caller's thread, so events for unknown chats never
        // launch a coroutine.
        if (chatDatastore.hasChat(chatId)) {
            backgroundScope.launch {
                val agent = chatRepository.getCurrentUser()
                BeaconLogger.info("Agent left $agent")

                // A null user or a null display name becomes an empty string, so HelpBot is still
                // told the agent left; the state is reset only after that call.
                val agentName = agent?.displayName.orEmpty()
                helpBot.onAgentLeft(agentName)
                chatState.reset()
            }
        }
    }

    private fun handleAgentTyping(isNote: Boolean) {
        // Note typing (isNote true) leaves the typing indicator unchanged, and so does stopped
        // typing below.
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.setTyping(true)
            }
        }
    }

    private fun handleAgentTypingStopped(isNote: Boolean) {
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.setTyping(false)
            }
        }
    }

    private fun handleChatEnded(data: RealtimeEventData.EndChat) {
        if (chatDatastore.hasChat(data.chatId)) {
            backgroundScope.launch {

                // A chat that never became active ends as stale and unassigned
                val closedReason = when (chatState.isActive()) {
                    true -> data.reason
                    false -> ChatState.EndReason.STALE_UNASSIGNED
                }

                // For example, an end event on a chat that is not active is recorded as
                // STALE_UNASSIGNED whatever reason the event carried.
                chatState.endChat(closedReason)
            }
        }
    }

    private fun handleInactivityCustomer() {
        // Not tied to a chat id, so this runs even when no chat is stored.
        backgroundScope.launch { helpBot.onCustomerInactive() }
    }

    private fun handleMessageUpdated(eventId: String, chatId: String) {
        if (chatDatastore.hasChat(chatId)) {
            backgroundScope.launch {
                messageUpdatedUseCase.updateMessage(eventId)
            }
        }
    }

    private fun handleMessageAdded(eventId: String, chatId: String) {
        if (chatDatastore.hasChat(chatId)) {
            backgroundScope.launch {
                messageAddedUseCase.addMessage(eventId)
            }
        }
    }

    fun handle(eventName: String, data: String) {
        // Every branch launches its work and returns at once, so two events handled back to back
        // may have their coroutines run in either order.
        when (val event = parser.parse(eventName, data)) {
            is RealtimeEventData.AddMessage -> {
                handleMessageAdded(event.eventId, event.chatId)
            }
            is RealtimeEventData.UpdateMessage -> {
                handleMessageUpdated(event.eventId, event.chatId)
            }
            is RealtimeEventData.InactivityCustomer -> {
                handleInactivityCustomer()
            }
            is RealtimeEventData.AgentJoined -> {
                handleAgentAdded(event.agent)
            }
            is RealtimeEventData.EndChat -> {
                handleChatEnded(event)
            }
            is RealtimeEventData.AgentLeft -> {
                handleAgentLeftChat(event.chatId)
            }
            is RealtimeEventData.AgentTyping -> {
                handleAgentTyping(event.isNote)
            }
            is RealtimeEventData.AgentTypingStopped -> {
                handleAgentTypingStopped(event.isNote)
            }
            else -> {
                // Covers every parsed type without a branch above; such events change no state.
                BeaconLogger.warn("Ignoring realtime Event $event")
            }
        }
    }
}
