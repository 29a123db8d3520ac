// The views of hs_beacon_chat_item_agent_unfurled_media, read through a LayoutContainer as the
// Kotlin Android Extensions plugin once generated them; that plugin does not exist for Kotlin 2.
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_unfurled_media

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.chatItemRootContainer: ViewGroup get() = containerView!!.findViewById(R.id.chatItemRootContainer)
val LayoutContainer.chatItemBubble: View get() = containerView!!.findViewById(R.id.chatItemBubble)
val LayoutContainer.chatItemUnfurledTitle: TextView get() = containerView!!.findViewById(R.id.chatItemUnfurledTitle)
val LayoutContainer.chatItemUnfurledDescription: TextView get() = containerView!!.findViewById(R.id.chatItemUnfurledDescription)
