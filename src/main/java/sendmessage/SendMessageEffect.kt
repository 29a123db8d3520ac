/*
 * One-time effects for the contact form screen: attachment limit changes, going back or home with
 * a back-enabled flag, and upload errors.
 */
package sendmessage

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import mvi.Effect

sealed class SendMessageEffect : Effect {
    object AttachmentLimitReached : SendMessageEffect()
    object AttachmentLimitNotReached : SendMessageEffect()
    object Back : SendMessageEffect()
    data class BackToHome(val isBackEnabled: Boolean) : SendMessageEffect()
    data class AttachmentError(val e: AttachmentUploadException) : SendMessageEffect()
}
