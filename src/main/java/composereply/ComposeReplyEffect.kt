/*
 * One-time effects for the reply screen: whether sending is enabled, reaching or leaving the
 * attachment limit, an empty reply, and an attachment upload failure.
 */
package composereply

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import mvi.Effect

sealed class ComposeReplyEffect : Effect {
    data class SendEnabled(val enabled: Boolean) : ComposeReplyEffect()
    object AttachmentLimitReached : ComposeReplyEffect()
    object AttachmentLimitNotReached : ComposeReplyEffect()
    object EmptyReply : ComposeReplyEffect()
    data class AttachmentError(val e: AttachmentUploadException) : ComposeReplyEffect()
}
