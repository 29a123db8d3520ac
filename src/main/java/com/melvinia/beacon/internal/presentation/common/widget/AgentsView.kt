/*
 * Shows agents as a horizontal row of AvatarViews. renderAgents clears the row, then adds one
 * square avatar per agent, up to the current mode's limit. setConfig only changes the mode, so it
 * takes effect on the next render.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import agents.AgentList
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.chat.model.AssignedAgent
import app.ui.extensions.dpToPx

/**
 * The agents' avatars in a row.
 */
class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    object Config {
        /**
         * How large the avatars are and how many show, by where the row sits.
         */
        enum class AdaptiveMode(val avatarSizeDp: Int, val maxAgents: Int) {
            HEADER(48, 3)
        }
    }

    private var mode = Config.AdaptiveMode.HEADER

    fun setConfig(mode: Config.AdaptiveMode) {
        this.mode = mode
    }

    fun renderAgents(agents: AgentList) {
        removeAllViews()
        // Example: in HEADER mode, five agents show as their first 3.
        agents.agents.take(mode.maxAgents).forEach { agent ->
            val person = AssignedAgent(agent.name, agent.photo)
            // 48 dp converted to pixels serves as both width and height, so each avatar is square.
            val size = mode.avatarSizeDp.dpToPx()
            addView(AvatarView(context).apply { renderAvatarOrInitials(person.avatar, person.initials) }, LayoutParams(size, size))
        }
    }
}
