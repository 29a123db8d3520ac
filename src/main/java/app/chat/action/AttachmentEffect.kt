/*
 * Defines a closed set of attachment-flow effects: argument-free singleton signals, plus two cases
 * carrying data, a local file Uri to open and an upload failure exception.
 */
package app.chat.action

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException

internal sealed class AttachmentEffect {
    /**
     * Singletons print as their simple class name, e.g. Reload; the data classes still generate
     * their own toString that lists their fields.
     */
    override fun toString(): String = javaClass.simpleName

    object Reload : AttachmentEffect()

    object Retry : AttachmentEffect()

    object Select : AttachmentEffect()

    object Done : AttachmentEffect()

    /** Open local file [uri]*/
    data class OpenLocalFile(val uri: Uri) : AttachmentEffect()

    /** Uploading an attachment failed with [exception]*/
    data class AttachmentUploadError(val exception: AttachmentUploadException) : AttachmentEffect()

    object Cancel : AttachmentEffect()

    object Close : AttachmentEffect()

    object Sent : AttachmentEffect()

    object Dismiss: AttachmentEffect()

    object Clear: AttachmentEffect()

    object Pick: AttachmentEffect()
}
