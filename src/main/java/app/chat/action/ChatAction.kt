package app.chat.action

import android.net.Uri
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import state.ChatState
import app.chat.model.AttachmentUi

/**
 * Sealed, so a when over these actions is exhaustive without an else branch. Object actions carry
 * no data and compare by identity, while data class actions compare by their fields.
 */
internal sealed class ChatAction {

    /** Process a list of chat events*/
    data class ChatEventsReceived(val events: List<ChatEventDao.EventFull>) :
        ChatAction()

    /** Process a single chat [ChatState.Update]*/
    data class ChatStateUpdateReceived(val update: ChatState.Update) : ChatAction()

    /** Created, with the "chat ended" flag*/
    data class OnCreate(val chatEnded: Boolean) : ChatAction()

    /** Save an [email] address*/
    data class SaveEmail(val email: String) : ChatAction()

    /** Send a [message]*/
    data class SendMessage(val message: String) : ChatAction()

    /** Send the selected file at [fileUri]*/
    data class SendSelectedAttachment(val fileUri: Uri) : ChatAction()

    /** Attach a file*/
    object AttachFile : ChatAction()

    /** Load more data*/
    object LoadMore : ChatAction()

    /** Resend a failed message with the provided [id]*/
    data class ResendFailedMessage(val id: String) : ChatAction()

    /** Resend a failed attachment with the provided [id]*/
    data class ResendFailedAttachment(val id: String) : ChatAction()

    /** Open an [attachment]*/
    data class OpenAttachment(val attachment: AttachmentUi) : ChatAction()

    /** Click "exit"*/
    data class ExitChatClick(val fromBack: Boolean) : ChatAction()

    /** User is actually leaving chat*/
    object ExitChat : ChatAction()

    /** Try to reconnect*/
    object RetryConnection : ChatAction()

    /** Scroll to the bottom*/
    object ScrollToBottom : ChatAction()

    /**
     * Carries no data, so one shared instance serves every refresh request.
     */
    object Refresh : ChatAction()
}
