package app.chat.ui

import android.view.View
import android.widget.TextView
import app.chat.model.ChatEventUi
import com.melvinia.beacon.ui.R

/**
 * A centred line across the transcript, such as "Chat ended".
 */
internal class LineItemViewHolder(override val containerView: View) :
    ChatItemViewHolder<ChatEventUi>(containerView) {

    override fun bind(event: ChatEventUi) {
        containerView.findViewById<TextView>(R.id.chatItemLineText).text = event.body
    }
}
