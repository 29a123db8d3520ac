package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.constraintlayout.motion.widget.MotionLayout
import com.melvinia.beacon.ui.R

/**
 * Moves the chat header to the scene that each header event calls for: the team's avatars while
 * agents are available, the assigned agent once one joins, and collapsed otherwise.
 */
internal class ChatMotionSceneDelegate(private val motionLayout: MotionLayout) {

    fun onAgentsAvailable() = motionLayout.transitionToState(R.id.hs_beacon_header_agents)

    fun onNoAgentsAvailable() = motionLayout.transitionToState(R.id.hs_beacon_header_collapsed)

    fun onAgentAssigned() = motionLayout.transitionToState(R.id.hs_beacon_header_assigned)

    fun onAgentLeft(hasAgentsRemaining: Boolean) = if (hasAgentsRemaining) onAgentsAvailable() else onNoAgentsAvailable()

    fun onAnimateEnd() = onNoAgentsAvailable()

    fun onRefresh() = onNoAgentsAvailable()
}
