package app.chat.model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * A file or an image in the transcript. A file not yet on the server is read from its local URI.
 */
data class AttachmentUi(
    override val id: String,
    override val author: AssignedAgent,
    val fileName: String,
    val url: String,
    val isImage: Boolean,
    val isRemote: Boolean = true,
    val attachmentStatus: ChatAttachmentStatus = ChatAttachmentStatus.Idle,
    override val status: ChatEventStatus = ChatEventStatus.DELIVERED,
    override val isPreviousMessageFromSameAuthor: Boolean = false,
    override val isNextMessageFromSameAuthor: Boolean = false
) : ChatItemUi() {
    override val type get() = ChatEventType.attachment

    fun previewUri(): Uri? = if (isRemote) null else Uri.parse(url)

    /**
     * Animated GIFs are shown as they are; other images are scaled to the row.
     */
    fun shouldTransform() = !fileName.endsWith(".gif", ignoreCase = true)
}
