package app.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * One row of the chat transcript. Rows are the same event when their ids match; a row shows
 * anew whenever any of its values changes.
 */
sealed class ChatItemUi {
    abstract val id: String
    abstract val type: ChatEventType
    abstract val author: AssignedAgent
    abstract val status: ChatEventStatus
    abstract val isPreviousMessageFromSameAuthor: Boolean
    abstract val isNextMessageFromSameAuthor: Boolean

    val content: Any get() = this

    fun isSameEvent(other: ChatItemUi) = id == other.id
}

/**
 * A message, a typing indicator or a line such as "chat ended".
 */
data class ChatEventUi(
    override val id: String,
    override val type: ChatEventType,
    override val author: AssignedAgent,
    val body: String = "",
    override val status: ChatEventStatus = ChatEventStatus.DELIVERED,
    val isStandalone: Boolean = false,
    override val isPreviousMessageFromSameAuthor: Boolean = false,
    override val isNextMessageFromSameAuthor: Boolean = false
) : ChatItemUi()

/**
 * A link preview.
 */
data class UnfurledMediaUi(
    override val id: String,
    override val author: AssignedAgent,
    val title: String?,
    val description: String?,
    override val status: ChatEventStatus = ChatEventStatus.DELIVERED,
    override val isPreviousMessageFromSameAuthor: Boolean = false,
    override val isNextMessageFromSameAuthor: Boolean = false
) : ChatItemUi() {
    override val type get() = ChatEventType.unfurledMedia
}
