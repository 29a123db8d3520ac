/*
 * Binds a link preview the customer sent: title and description go into their text views, and the
 * bubble gets the normal shape when it continues the customer's run, the initial shape otherwise.
 */
package app.chat.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.chat.model.UnfurledMediaUi
import com.melvinia.beacon.ui.R

/**
 * A preview of a link the customer sent.
 */
internal class CustomerUnfurledViewHolder(override val containerView: View) :
    ChatItemViewHolder<UnfurledMediaUi>(containerView) {

    override fun bind(event: UnfurledMediaUi) {
        // A null title or description leaves its text view empty, since TextView shows null as no
        // text.
        containerView.findViewById<TextView>(R.id.chatItemUnfurledTitle).text = event.title
        containerView.findViewById<TextView>(R.id.chatItemUnfurledDescription).text = event.description
        val bubble = containerView.findViewById<View>(R.id.chatItemBubble)
        // Unlike the message row, there is no failed variant here: the bubble ignores delivery
        // status.
        setupViewDependingOnPreviousMessage(
            container = containerView.findViewById(R.id.chatItemRootContainer),
            compact = event.isPreviousMessageFromSameAuthor,
            onCompact = {
                bubble.background = ContextCompat.getDrawable(containerView.context, R.drawable.hs_beacon_customer_chat_normal_bubble_bg)
            },
            onDefault = {
                bubble.background = ContextCompat.getDrawable(containerView.context, R.drawable.hs_beacon_customer_chat_initial_bubble_bg)
            }
        )
    }
}
