/*
 * Binds an agent's file attachment row in the chat list. Each bind sets the file name, installs a
 * tap handler, switches between a downloading look and a normal look, and then styles the bubble
 * and avatar. Every helper gets its views through findCachedView, so they all share one per-row
 * cache. Bubble styling is handed to setupViewDependingOnPreviousMessage, which receives two
 * lambdas built on each bind.
 */
package app.chat.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.chat.model.AttachmentUi
import app.presentation.common.RateLimiter
import app.ui.extensions.hide
import app.ui.extensions.setInvisible
import app.ui.extensions.showView

import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

/**
 * The default throttler is a new RateLimiter for each holder, so tap limiting applies to each row
 * on its own.
 */
internal class AgentAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentUi) -> Unit,
    private val throttler: RateLimiter = RateLimiter()
) : ChatItemViewHolder<AttachmentUi>(containerView),
    LayoutContainer {

    // Views looked up once per id and reused on later binds.
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Stores only successful lookups. An absent id is searched again on every call and returns
     * null, which makes the callers' non-null casts throw.
     */
    fun findCachedView(@IdRes id: Int): View? {
        return viewCache[id] ?: containerView?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Only Downloading gets the loader look; every other ChatAttachmentStatus value falls to
     * showNormalState.
     */
    private fun updateStatus(attachmentStatus: ChatAttachmentStatus) =
        when (attachmentStatus) {
            ChatAttachmentStatus.Downloading -> showDownloadingState()
            else -> showNormalState()
        }

    /**
     * Disables the name and swaps the icon for the progress bar. showNormalState reverses the same
     * three views, so the two must stay in step because a recycled row keeps whatever the last
     * bind set.
     */
    private fun showDownloadingState() {
        (findCachedView(R.id.attachmentName) as AppCompatTextView).isEnabled = false
        val downloadingAttachmentLoader =
            findCachedView(R.id.downloadingAttachmentLoader) as ProgressBar
        val attachmentIcon = findCachedView(R.id.attachmentIcon) as ImageView
        attachmentIcon.setInvisible()
        downloadingAttachmentLoader.showView()
    }

    private fun showNormalState() {
        (findCachedView(R.id.attachmentName) as AppCompatTextView).isEnabled = true
        val downloadingAttachmentLoader =
            findCachedView(R.id.downloadingAttachmentLoader) as ProgressBar
        val attachmentIcon = findCachedView(R.id.attachmentIcon) as ImageView
        attachmentIcon.showView()
        downloadingAttachmentLoader.hide()
    }

    /**
     * Both lambdas capture this event; setupViewDependingOnPreviousMessage picks which one runs from
     * isPreviousMessageFromSameAuthor.
     */
    private fun bindAvatarAndBubble(event: AttachmentUi) {
        val chatItemRootContainer = findCachedView(R.id.chatItemRootContainer) as RelativeLayout
        // updateBubble hides the avatar and picks a background through updateBubbleStyle.
        // showInitialBubble instead sets the initial background and draws the author's avatar or
        // initials.
        val updateBubble: () -> Unit =
            {
                updateBubbleStyle(event.isNextMessageFromSameAuthor)
            }
        val showInitialBubble: () -> Unit =
            {
                val chatItemBubble =
                    findCachedView(R.id.chatItemBubble) as FrameLayout
                val chatItemRootContainer =
                    findCachedView(R.id.chatItemRootContainer) as RelativeLayout
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
                val chatItemAuthorAvatar =
                    findCachedView(R.id.chatItemAuthorAvatar) as AvatarView
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    event.author.avatar,
                    event.author.initials
                )
                chatItemAuthorAvatar.showView()
            }
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            event.isPreviousMessageFromSameAuthor,
            updateBubble,
            showInitialBubble
        )
    }

    /**
     * The avatar is hidden in either case. isNextMessageFromSameAuthor = true selects the
     * middle-bubble drawable and false the normal one, both loaded with the root container's
     * context.
     */
    private fun updateBubbleStyle(isNextMessageFromSameAuthor: Boolean) {
        val chatItemAuthorAvatar =
            findCachedView(R.id.chatItemAuthorAvatar) as AvatarView
        chatItemAuthorAvatar.setInvisible()
        if (isNextMessageFromSameAuthor) {
            val chatItemBubble = findCachedView(R.id.chatItemBubble) as FrameLayout
            val chatItemRootContainer =
                findCachedView(R.id.chatItemRootContainer) as RelativeLayout
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            val chatItemBubble = findCachedView(R.id.chatItemBubble) as FrameLayout
            val chatItemRootContainer =
                findCachedView(R.id.chatItemRootContainer) as RelativeLayout
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }

    /**
     * Each bind replaces the click listener with one that captures this event, so a recycled row
     * opens the item it shows now.
     */
    override fun bind(event: AttachmentUi) {
        (findCachedView(R.id.attachmentName) as AppCompatTextView).text = event.fileName
        (findCachedView(R.id.attachmentName) as AppCompatTextView).setOnClickListener {
            // Taps go through throttler rather than straight to onOpenAttachment, so repeats fall
            // under its interval.
            throttler.runIfIntervalElapsed {
                onOpenAttachment(event)
            }
        }

        // Both steps set every view they touch in each branch, so nothing from a previous item
        // survives.
        updateStatus(event.attachmentStatus)
        bindAvatarAndBubble(event)
    }

}
