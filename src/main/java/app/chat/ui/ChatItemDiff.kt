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
      // Any change, a pending item that comes back delivered included, rebinds the row.
      return oldChatEventUi.content == newChatEventUi.content
    }
  }
}
