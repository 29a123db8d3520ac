/*
 * Renders one agent chat row: an animated typing indicator or a linkified, clickable message body,
 * then the author's name and avatar or initials, then a bubble background chosen by whether the
 * neighbouring messages share this author. bind keeps that order so the layout step can hide the
 * name and avatar that bindAuthor just showed.
 */
package app.chat.ui

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import app.chat.model.AssignedAgent
import app.chat.model.ChatEventUi
import app.ui.extensions.clearImageDrawable
import app.ui.extensions.hide
import app.ui.extensions.setAnimatedVectorDrawable
import app.ui.extensions.setInvisible
import app.ui.extensions.setMargins
import app.ui.extensions.showView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_message.*

internal class AgentMessageViewHolder(override val containerView: View) :
    ChatItemViewHolder<ChatEventUi>(containerView) {

  override fun bind(event: ChatEventUi) {
    if (event.type == ChatEventType.isTypingMessage) {
      showTypingIndicator()
    } else {
      showMessageBody(event.body)
    }
    bindAuthor(event.author)
    bindEventLayout(event)
  }

  private fun showTypingIndicator() {
    chatItemMessage.hide()
    chatItemLoadingDots.showView()
    chatItemLoadingDots.setAnimatedVectorDrawable(R.drawable.hs_beacon_loading_dots, true)
  }

  private fun showMessageBody(body: String) {
    // A holder that last showed the typing animation can be rebound to a real message, so the dots
    // drawable is cleared before the text appears.
    chatItemLoadingDots.clearImageDrawable(true)
    chatItemMessage.showView()
    chatItemMessage.text = body.linkifyWithoutFromHtml()
    chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
  }

  private fun bindAuthor(author: AssignedAgent) {
    // With showsName, the name is shown when it is non-empty and only initials are drawn;
    // otherwise the name is hidden and renderAvatarOrInitials gets both the avatar and the
    // initials.
    if (author.showsName) {
      bindAuthorName(author)
    } else {
      chatItemAuthorName.hide()
      chatItemAuthorAvatar.renderAvatarOrInitials(author.avatar, author.initials)
    }
  }

  // This is the second styling lambda. It uses the initial bubble when the next message is by the
  // same author and the normal bubble otherwise, and it shows the avatar again in both cases.
  private fun setBubbleStyle(isNextMessageFromSameAuthor: Boolean) {
    if (isNextMessageFromSameAuthor) {
      chatItemBubble.background = ContextCompat.getDrawable(
          chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_initial_bubble_bg
      )
    } else {
      chatItemBubble.background = ContextCompat.getDrawable(
          chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_normal_bubble_bg
      )
    }
    chatItemAuthorAvatar.showView()
  }

  private fun bindAuthorName(author: AssignedAgent) {
    if (author.name.isNullOrEmpty()) {
      chatItemAuthorName.hide()
    } else {
      chatItemAuthorName.showView()
      chatItemAuthorName.text = author.name
    }
    chatItemAuthorAvatar.renderInitials(author.initials)
  }

  private fun bindEventLayout(event: ChatEventUi) {
    // Standalone events skip setupViewDependingOnPreviousMessage and only reset the top margin to 0.
    if (event.isStandalone) {
      chatItemAuthorAvatar.showView()
      chatItemRootContainer.setMargins(topDp = 0)
    } else {
      // Both lambdas read the next-author flag, so the previous-author and next-author flags
      // together pick among the initial, middle and normal bubble drawables.
      setupViewDependingOnPreviousMessage(chatItemRootContainer, event.isPreviousMessageFromSameAuthor, { applyMiddleBubbleStyle(event.isNextMessageFromSameAuthor) },{ setBubbleStyle(event.isNextMessageFromSameAuthor) })
    }
  }

  private fun applyMiddleBubbleStyle(isNextMessageFromSameAuthor: Boolean) {
    // A row in the middle of a run drops its name and avatar, leaving only the bubble.
    chatItemAuthorName.hide()
    chatItemAuthorAvatar.setInvisible()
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

  fun hideLoadingDots() {
    chatItemLoadingDots.clearImageDrawable(true)
  }
}
