/*
 * Feeds chat items to a RecyclerView through ListAdapter, so list changes are diffed with
 * ChatItemDiff instead of redrawn in full. The layout id from ChatViewHolderFactory serves as the
 * view type, and onCreateViewHolder passes it back to the factory to build the matching holder.
 * Binding then dispatches on both the item subtype and the holder class.
 */
package app.chat.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.AttachmentUi
import app.chat.model.ChatEventUi
import app.chat.model.ChatItemUi
import app.chat.model.UnfurledMediaUi

internal class ChatAdapter(
  private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
  private val messageFailToDeliverCallback: (chatEventUi: ChatItemUi) -> Unit,
  private val onOpenAttachment: (attachmentUi: AttachmentUi) -> Unit,
  private val attachmentUploadFailsListener: (chatEvent: AttachmentUi) -> Unit,
  private val onImageTap: (url: String, view: View) -> Unit
) : ListAdapter<ChatItemUi, RecyclerView.ViewHolder>(ChatItemDiff.diffCallback) {

  override fun getItemCount(): Int {
    return currentList.size
  }

  override fun getItemViewType(position: Int): Int {
    // This id must match a case in ChatViewHolderFactory.createViewHolder, or holder creation
    // throws.
    return viewHolderFactory.getItemLayoutId(currentList[position])
  }

  fun submitEvents(events: List<ChatItemUi>) {
    // Submitting a fresh copy makes ListAdapter diff again even when the caller mutates its own
    // list and submits that same instance again.
    submitList(events.toList())
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (val event = currentList[position]) {
      is ChatEventUi -> bindChatEvent(holder, event)
      is AttachmentUi -> bindAttachment(holder, event)
      is UnfurledMediaUi -> bindUnfurledMedia(holder, event)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return viewHolderFactory.createViewHolder(parent, viewType, messageFailToDeliverCallback, onOpenAttachment, attachmentUploadFailsListener, onImageTap)
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    // Stops the typing animation of an agent row that leaves the screen, before the holder is
    // reused.
    super.onViewRecycled(holder)
    if (holder is AgentMessageViewHolder) {
      holder.hideLoadingDots()
    }
  }

  private fun bindChatEvent(holder: RecyclerView.ViewHolder, event: ChatEventUi) {
    // A holder whose class does not fit the item kind throws here, which means getItemLayoutId and
    // createViewHolder have mapped the item to different rows.
    when (holder) {
      is AgentMessageViewHolder -> holder.bind(event)
      is CustomerMessageViewHolder -> holder.bind(event)
      is LineItemViewHolder -> holder.bind(event)
      else -> throw IllegalArgumentException("Unsupported View Holder")
    }
  }

  private fun bindAttachment(holder: RecyclerView.ViewHolder, attachment: AttachmentUi) {
    when (holder) {
      is AgentImageViewHolder -> holder.bind(attachment)
      is AgentAttachmentViewHolder -> holder.bind(attachment)
      is CustomerAttachmentViewHolder -> holder.bind(attachment)
      is CustomerImageViewHolder -> holder.bind(attachment)
      else -> throw IllegalArgumentException("Unsupported View Holder")
    }
  }

  private fun bindUnfurledMedia(holder: RecyclerView.ViewHolder, unfurledMedia: UnfurledMediaUi) {
    when (holder) {
      is UnfurledMediaViewHolder -> holder.bind(unfurledMedia)
      is CustomerUnfurledViewHolder -> holder.bind(unfurledMedia)
    }
  }
}
