// The views of hs_beacon_chat_item_agent_message, read through a LayoutContainer as the Kotlin
// Android Extensions plugin once generated them; that plugin does not exist for Kotlin 2.
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_message

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.chatItemRootContainer: ViewGroup get() = containerView!!.findViewById(R.id.chatItemRootContainer)
val LayoutContainer.chatItemBubble: View get() = containerView!!.findViewById(R.id.chatItemBubble)
val LayoutContainer.chatItemMessage: TextView get() = containerView!!.findViewById(R.id.chatItemMessage)
val LayoutContainer.chatItemLoadingDots: ImageView get() = containerView!!.findViewById(R.id.chatItemLoadingDots)
val LayoutContainer.chatItemAuthorName: TextView get() = containerView!!.findViewById(R.id.chatItemAuthorName)
val LayoutContainer.chatItemAuthorAvatar: AvatarView get() = containerView!!.findViewById(R.id.chatItemAuthorAvatar)
