/*
 * Binds an agent's unfurled link preview: the title and description text, plus a bubble background
 * that depends on whether the surrounding messages share its author. It passes the previous-author
 * flag and two styling lambdas to setupViewDependingOnPreviousMessage, the same scheme
 * AgentMessageViewHolder uses, but it binds no name or avatar.
 */
package app.chat.ui

import android.view.View
import androidx.core.content.ContextCompat
import app.chat.model.UnfurledMediaUi
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_unfurled_media.*

internal class UnfurledMediaViewHolder(override val containerView: View) :
    ChatItemViewHolder<UnfurledMediaUi>(containerView) {

  override fun bind(event: UnfurledMediaUi) {
    chatItemUnfurledTitle.text = event.title
    chatItemUnfurledDescription.text = event.description
    bindUnfurledLayout(event.isPreviousMessageFromSameAuthor, event.isNextMessageFromSameAuthor)
  }

  private fun bindUnfurledLayout(isPreviousMessageFromSameAuthor: Boolean, isNextMessageFromSameAuthor: Boolean) {
    setupViewDependingOnPreviousMessage(chatItemRootContainer, isPreviousMessageFromSameAuthor, { applyMiddleBubbleStyle(isNextMessageFromSameAuthor) }, {
      // Unlike the agent message row, this lambda ignores the next-author flag and always uses the
      // initial bubble.
      chatItemBubble.background = ContextCompat.getDrawable(
          chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_initial_bubble_bg
      )
    })
  }

  private fun applyMiddleBubbleStyle(isNextMessageFromSameAuthor: Boolean) {
    if (isNextMessageFromSameAuthor) {
      chatItemBubble.background = ContextCompat.getDrawable(
          chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_middle_bubble_bg
      )
    } else {
      chatItemBubble.background = ContextCompat.getDrawable(
          chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_normal_bubble_bg
      )
    }
  }
}
