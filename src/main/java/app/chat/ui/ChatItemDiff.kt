package app.chat.ui

import androidx.recyclerview.widget.DiffUtil
import app.chat.model.ChatItemUi

internal object ChatItemDiff {

  val diffCallback = ChatEventDiffCallback()

  class ChatEventDiffCallback : DiffUtil.ItemCallback<ChatItemUi>() {
    override fun areItemsTheSame(oldEvent: ChatItemUi, newEvent: ChatItemUi): Boolean {
      return oldEvent.isSameEvent(newEvent)
    }

    override fun areContentsTheSame(oldChatEventUi: ChatItemUi, newChatEventUi: ChatItemUi): Boolean {
      // A pending item that comes back delivered counts as unchanged even if its content differs,
      // so delivery confirmation causes no rebind.
      return oldChatEventUi.content == newChatEventUi.content ||
          (oldChatEventUi.isPending && newChatEventUi.isDelivered);
    }
  }
}
