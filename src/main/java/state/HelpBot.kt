/*
 * Posts bot messages into the current chat's stored events, each under a fresh random id and the
 * localized bot name; a call made while no chat id is stored does nothing.
 */
package state

import app.presentation.common.LocalizedStrings
import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import java.util.UUID

/**
 * The chat's bot: it tells the customer what happens while no agent answers.
 */
internal class HelpBot(
    private val strings: LocalizedStrings,
    private val chatDatastore: ChatDatastore,
    private val chatEventDao: ChatEventDao
) {
    fun onAgentLeft(agentName: String) = say(strings.getChatbotAgentDisconnectedMessage(agentName))

    fun onCustomerInactive() = say(strings.getChatbotInactivityPrompt())

    private fun say(message: String) {
        // With no chat open there is nowhere to post, so the message is dropped.
        val chatId = chatDatastore.chatId ?: return
        chatEventDao.insert(ChatEventDao.EventFull(UUID.randomUUID().toString(), chatId, BOT_MESSAGE, message, strings.getChatbotName()))
    }

    private companion object {
        const val BOT_MESSAGE = "bot-message"
    }
}
