/*
 * Defines the closed set of reply-composer actions; being sealed, a when over them can cover every
 * case without an else branch.
 */
package actions

import android.net.Uri
import base.Action
import model.Attachment

sealed class ComposeReplyAction : Action {
    /**
     * The only case that carries no data; all other cases are data classes, so two with equal
     * values compare equal.
     */
    object ValidateAttachments : ComposeReplyAction()
    data class AttachmentSelected(val uri: Uri) : ComposeReplyAction()
    data class AttachmentRemoved(val filename: String) : ComposeReplyAction()
    data class DraftRequested(val conversationId: String) : ComposeReplyAction()
    data class MessageChanged(val message: String) : ComposeReplyAction()
    data class DraftChanged(val conversationId: String, val draft: String) : ComposeReplyAction()
    data class SendReply(val conversationId: String, val message: String, val attachments: List<Attachment>) : ComposeReplyAction()
}
