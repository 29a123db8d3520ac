/*
 * Binds a customer's chat message to its row: the body is linkified and made tappable, then the
 * delivery status picks the status text, the row's tap handler and, together with the author run,
 * the bubble shape. Each bind sets or clears the status text and the tap handler, so a recycled
 * holder keeps neither from its previous event.
 */
package app.chat.ui

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.chat.model.ChatEventUi
import app.chat.model.ChatItemUi
import app.presentation.common.LocalizedStrings
import app.ui.extensions.hide
import app.ui.extensions.showView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A message the customer wrote. One that failed to deliver says so and reports a tap on it.
 */
internal class CustomerMessageViewHolder(
    override val containerView: View,
    private val messageFailToDeliverCallback: (ChatItemUi) -> Unit
) : ChatItemViewHolder<ChatEventUi>(containerView), KoinComponent {

    /**
     * Resolved from Koin on first use, so only rows that bind a failed message read localized
     * text.
     */
    private val strings: LocalizedStrings by inject()

    override fun bind(event: ChatEventUi) {
        val message = containerView.findViewById<TextView>(R.id.chatItemMessage)
        message.text = event.body.linkifyWithoutFromHtml()
        // Without LinkMovementMethod the links made above would show but would not respond to
        // taps.
        message.movementMethod = LinkMovementMethod.getInstance()

        val failed = event.status == ChatEventStatus.FAILED
        val statusText = containerView.findViewById<TextView>(R.id.chatItemStatusText)
        if (failed) {
            statusText.text = strings.getChatMessageFailed()
            statusText.showView()
            // The listener sits on the whole row and captures this event, so a tap reports the
            // message currently shown.
            containerView.setOnClickListener { messageFailToDeliverCallback(event) }
        } else {
            statusText.hide()
            // Cleared so a row reused after a failed message no longer reports taps.
            containerView.setOnClickListener(null)
        }

        // A compact row continues the customer's run; the first row of a run starts it.
        val bubble = containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
        // Both lambdas read failed, so a failed message gets the failed variant of whichever
        // shape, compact or initial, it is given.
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {
                bubble.background = ContextCompat.getDrawable(containerView.context,
                    if (failed) R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg else R.drawable.hs_beacon_customer_chat_normal_bubble_bg)
            },
            onDefault = {
                bubble.background = ContextCompat.getDrawable(containerView.context,
                    if (failed) R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg else R.drawable.hs_beacon_customer_chat_initial_bubble_bg)
            }
        )
    }
}
