/*
 * Maps each chat item to a layout resource, and each layout resource to the holder class that
 * binds it. getItemLayoutId picks the layout from the event type, from whether the author is a
 * customer and, for attachments, from whether the attachment is an image. createViewHolder
 * receives that same id as the view type, inflates it and hands each holder only the callbacks it
 * uses. A new row kind needs a branch in both functions.
 */
package app.chat.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.AssignedAgent
import app.chat.model.AttachmentUi
import app.chat.model.ChatItemUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R

internal class ChatViewHolderFactory {
  fun createViewHolder(
    parent: ViewGroup,
    viewType: Int,
    messageFailToDeliverCallback: (chatEvent: ChatItemUi) -> Unit,
    onOpenAttachment: (attachmentUi: AttachmentUi) -> Unit,
    attachmentUploadFailsListener: (chatEvent: AttachmentUi) -> Unit,
    onTap: (url: String, view: View) -> Unit
  ): RecyclerView.ViewHolder {
    val viewHolder: ChatItemViewHolder<*>

    when (viewType) {
      R.layout.hs_beacon_chat_item_customer_message -> {
        // Only customer messages get the failed-delivery callback; agent messages, lines and
        // unfurled media get no callback at all.
        viewHolder = CustomerMessageViewHolder(inflateView(viewType, parent), messageFailToDeliverCallback)
      }
      R.layout.hs_beacon_chat_item_agent_message -> viewHolder = AgentMessageViewHolder(inflateView(viewType, parent))
      R.layout.hs_beacon_chat_item_line -> viewHolder = LineItemViewHolder(inflateView(viewType, parent))
      R.layout.hs_beacon_chat_item_agent_attachment_image -> viewHolder = AgentImageViewHolder(inflateView(viewType, parent), onTap)
      R.layout.hs_beacon_chat_item_agent_attachment_generic -> viewHolder = AgentAttachmentViewHolder(inflateView(viewType, parent), onOpenAttachment)
      R.layout.hs_beacon_chat_item_agent_unfurled_media -> viewHolder = UnfurledMediaViewHolder(inflateView(viewType, parent))
      // Customer images take both the upload-failure listener and the tap handler, while agent
      // images take only the tap handler.
      R.layout.hs_beacon_chat_item_customer_attachment_image -> viewHolder =
          CustomerImageViewHolder(inflateView(viewType, parent), attachmentUploadFailsListener, onTap)

      R.layout.hs_beacon_chat_item_customer_attachment_generic -> {
        viewHolder = CustomerAttachmentViewHolder(inflateView(viewType, parent), onOpenAttachment, attachmentUploadFailsListener)
      }

      R.layout.hs_beacon_chat_item_customer_unfurled_media -> viewHolder = CustomerUnfurledViewHolder(inflateView(viewType, parent))
      else -> throw IllegalArgumentException("Unsupported View type")
    }

    return viewHolder
  }

  fun getItemLayoutId(event: ChatItemUi): Int {
    return when (event.type) {
      ChatEventType.message -> {
        event.getMessageLayoutId()
      }
      // Typing events reuse the agent message layout, where AgentMessageViewHolder swaps the text
      // for animated dots.
      ChatEventType.isTypingMessage -> R.layout.hs_beacon_chat_item_agent_message
      ChatEventType.lineItem -> R.layout.hs_beacon_chat_item_line
      // The cast throws ClassCastException if an attachment-typed item is not an AttachmentUi.
      ChatEventType.attachment -> (event as AttachmentUi).getAttachmentLayoutId()
      ChatEventType.unfurledMedia -> event.author.getUnfurledLayoutId()
      else -> throw IllegalArgumentException("Cannot find a view type of this event: ${event.type}")
    }
  }

  private fun inflateView(
    layoutId: Int,
    parent: ViewGroup
  ): View {
    // attachToRoot is false because RecyclerView attaches the returned view itself.
    return LayoutInflater.from(parent.context)
        .inflate(layoutId, parent, false)
  }

  @LayoutRes
  private fun ChatItemUi.getMessageLayoutId(): Int {
    return if (author.isCustomer) {
      R.layout.hs_beacon_chat_item_customer_message
    } else {
      R.layout.hs_beacon_chat_item_agent_message
    }
  }

  @LayoutRes
  private fun AttachmentUi.getAttachmentLayoutId(): Int {
    // For example, an image sent by a customer resolves to the customer image layout, and an agent
    // attachment that is not an image falls through to the agent generic layout.
    val customer = author.isCustomer
    val image = isImage
    if (customer && image) return R.layout.hs_beacon_chat_item_customer_attachment_image
    if (customer && !image) return R.layout.hs_beacon_chat_item_customer_attachment_generic
    if (!customer && image) return R.layout.hs_beacon_chat_item_agent_attachment_image
    return R.layout.hs_beacon_chat_item_agent_attachment_generic
  }

  @LayoutRes
  private fun AssignedAgent.getUnfurledLayoutId(): Int = if (isCustomer) {
    R.layout.hs_beacon_chat_item_customer_unfurled_media
  } else {
    R.layout.hs_beacon_chat_item_agent_unfurled_media
  }
}
