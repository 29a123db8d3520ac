/*
 * Binds one customer-sent file attachment into a chat row. It shows the file name, then switches
 * the row between a failed-upload look and a normal look based on the event status. bind sets the
 * name first and then takes either the failed path or the sent path. Each path rewires the click
 * listeners, recolors the name, shows or hides the status line, and picks a bubble background
 * through the base class margin helper. Holders are recycled, so each path resets what the other
 * path sets.
 */
package app.chat.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.chat.model.AttachmentUi
import app.presentation.common.LocalizedStrings
import app.presentation.common.RateLimiter
import app.ui.extensions.hide
import app.ui.extensions.showView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Taps on a sent attachment go to onOpenAttachment, and taps on a failed one go to
 * attachmentUploadFailsListener. Unless a throttler is passed in, each holder gets its own new
 * RateLimiter, which it keeps across every rebind of that holder.
 */
@Suppress("ComplexCondition")
internal class CustomerAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentUi) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentUi) -> Unit,
    private val throttler: RateLimiter = RateLimiter()
) : ChatItemViewHolder<AttachmentUi>(containerView), KoinComponent {

    /**
     * Koin resolves this lazily on first access, which is the first failed binding of this holder.
     */
    private val strings: LocalizedStrings by inject()

    /**
     * Writes the localized upload-error text, then makes the status line visible;
     * bindSentAttachment hides it again.
     */
    private fun bindStatusText() {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).text =
            strings.getAttachmentUploadError()

        containerView.findViewById<TextView>(R.id.chatItemStatusText).showView()
    }

    private fun onAttachmentUploadFailClick(mediaUi: AttachmentUi, view: View) {
        attachmentUploadFailsListener.invoke(mediaUi)
    }

    /**
     * Opening goes through throttler.runIfIntervalElapsed, so that limiter decides whether a given
     * tap reaches onOpenAttachment; failure reports are passed on without it.
     */
    private fun onAttachmentClick(mediaUi: AttachmentUi, view: View) {
        throttler.runIfIntervalElapsed {
            onOpenAttachment.invoke(mediaUi)
        }
    }

    /**
     * When isPreviousMessageFromSameAuthor is true, the row gets the compact bottom margin and the
     * normal failed drawable. Otherwise it gets the default margin and the initial failed
     * drawable. For example, a second consecutive customer attachment gets the 6 margin instead of
     * 16.
     */
    private fun bindFailedBubble(event: AttachmentUi) {
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            onDefault = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            }
        )
    }

    private fun bindFailedAttachment(mediaUi: AttachmentUi) {
        // In the failed state the whole row is tappable. It reports the attachment to the failure
        // listener instead of opening it, the name included, which a recycled holder may have
        // set to open an earlier attachment.
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            onAttachmentUploadFailClick(
                mediaUi,
                it
            )
        }
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setOnClickListener {
            onAttachmentUploadFailClick(mediaUi, it)
        }

        // The header color marks a failed name, in contrast with the link color that the sent path
        // sets on the same view.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setTextColor(
            ContextCompat.getColor(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )

        bindStatusText()
        bindFailedBubble(mediaUi)
    }

    /**
     * Follows the same compact rule as bindFailedBubble but uses the non-failed drawables. A row
     * that is rebound from failed to sent therefore gets its normal bubble background back.
     */
    private fun bindNormalBubble(event: AttachmentUi) {
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                    )
            },
            onDefault = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                    )
            }
        )
    }

    private fun bindSentAttachment(mediaUi: AttachmentUi) {
        // Hidden and cleared explicitly because a recycled holder may still show the error text
        // and report taps from an earlier failed binding.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        // With the root listener cleared, the name is the only tap target in the sent state.
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)

        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setOnClickListener {
            onAttachmentClick(mediaUi, it)
        }
        // Resets the color that bindFailedAttachment may have changed, so the name looks like a
        // link again.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setTextColor(
            ContextCompat.getColor(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                R.color.hs_beacon_text_link_color
            )
        )
        bindNormalBubble(mediaUi)
    }

    /**
     * The file name is set before the branch because both states show it. Any status other than
     * FAILED takes the sent path.
     */
    override fun bind(event: AttachmentUi) {
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).text = event.fileName

        when (event.status) {
            ChatEventStatus.FAILED -> {
                bindFailedAttachment(event)
            }

            else -> {
                bindSentAttachment(event)
            }
        }
    }
}
