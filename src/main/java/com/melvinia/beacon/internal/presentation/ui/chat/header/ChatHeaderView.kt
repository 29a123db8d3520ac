/*
 * Binds the chat header's views inside the chat MotionLayout to an MVI view model. Public methods
 * turn caller input into header actions. render copies the resulting state into the title,
 * subtitle, avatar and name views, and reactTo forwards one-shot events to the motion-scene
 * delegate. Views are looked up once and then cached by id. Instances come from create; the init
 * block wires click listeners, applies theme colours and may dispatch Exit immediately.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleObserver
import app.chat.model.AssignedAgent
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderState
import chatheader.ChatHeaderStatus
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatMotionSceneDelegate
import com.melvinia.beacon.ui.R
import di.BeaconKoinComponent
import app.ui.extensions.applyTextColor
import app.ui.extensions.isLandscape
import app.ui.extensions.setTintedDrawable
import keyboard.KeyboardVisibility
import logging.BeaconLogger
import app.mvi.MviView
import app.mvi.MviViewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import app.presentation.common.InputColors
import app.presentation.common.LocalizedStrings

internal class ChatHeaderView private constructor(
    val containerView: MotionLayout,
    private val motionSceneDelegate: ChatMotionSceneDelegate
) : BeaconKoinComponent, MviView<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>,
    LifecycleObserver {

    companion object {

        fun create(
            chatActivity: ChatActivity,
            motionSceneDelegate: ChatMotionSceneDelegate
        ): ChatHeaderView {
            // The init block, including any early Exit dispatch, has already run before
            // bind(chatActivity) is called.
            return ChatHeaderView(chatActivity.findViewById(R.id.chatMotionLayout), motionSceneDelegate).also {
                it.bind(chatActivity)
            }
        }
    }

    val rootView: View get() = containerView

    /**
     * Maps view ids to views found under rootView, filled lazily by findCachedViewById.
     */
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Resolved lazily from Koin under the CV_CHAT_HEADER qualifier.
     */
    override val viewModel: MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>
        by inject(named("CV_CHAT_HEADER"))

    private val theme: InputColors by inject()
    private val stringResolver: LocalizedStrings by inject()

    /**
     * These stay null until a listener is set. The click handlers read them at click time, so
     * clicks do nothing until then.
     */
    private var onBackClick: ((View) -> Unit)? = null
    private var onExitClick: ((View) -> Unit)? = null

    /**
     * Declared above the init block so it is already set when init reads it. Keyboard and
     * orientation handling act only when it is an Activity.
     */
    private val context = containerView.context

    init {
        (findCachedViewById(R.id.btnBack) as ImageView).apply {
            contentDescription = context.getString(androidx.appcompat.R.string.abc_action_bar_up_description)
            setOnClickListener {
                onBackClick?.invoke(it)
            }
        }

        (findCachedViewById(R.id.btnExit) as ImageView).apply {
            contentDescription = stringResolver.getEndChatLabel()
            setOnClickListener {
                onExitClick?.invoke(it)
            }
        }

        (findCachedViewById(R.id.headerAvatars) as AgentsView).apply {
            setConfig(AgentsView.Config.AdaptiveMode.HEADER)
        }

        applyTheme()
        observeKeyboard()
        dispatchExitIfDetached()
    }

    // Looks the view up once in the container and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = rootView.findViewById(id)
            // A missing id is not stored, so a later call searches the layout again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun render(state: ChatHeaderState) {
        // Invalid states are logged and dropped, leaving the views unchanged.
        if (state.isInvalid) {
            BeaconLogger.warn("ChatHeaderViewState ignored as it was invalid")
            return
        }
        when (state.status) {
            // Both statuses come from handlers that set title, subtitle and agent list together. A
            // null agent list leaves the avatars as they are.
            ChatHeaderStatus.AGENTS, ChatHeaderStatus.AGENT_LEFT -> {
                (findCachedViewById(R.id.title) as TextView).text = state.title
                (findCachedViewById(R.id.subtitle1) as TextView).text = state.subtitle
                state.agents?.let { (findCachedViewById(R.id.headerAvatars) as AgentsView).renderAgents(it) }
            }
            // Only the name and avatar are written here. Title and subtitle keep whatever the last
            // AGENTS or AGENT_LEFT render set.
            ChatHeaderStatus.AGENT_ASSIGNED -> {
                (findCachedViewById(R.id.assignedAgentName) as TextView).text = state.assignedAgentName
                state.assignedAgent?.also {
                    val assignedAvatar = findCachedViewById(R.id.assignedAgent) as AvatarView
                    assignedAvatar.renderAvatarOrInitials(it.avatar, it.initials)
                }
            }
            // Only the title changes on end; the subtitle and avatars keep their last content.
            ChatHeaderStatus.ENDED -> {
                (findCachedViewById(R.id.title) as TextView).text = state.title
            }
            else -> Unit
        }
    }

    /**
     * Each event maps to exactly one delegate call, and AgentLeft passes on whether any agents
     * remain.
     */
    override fun reactTo(event: ChatHeaderEvent) {
        when (event) {
            is ChatHeaderEvent.AgentAssigned -> motionSceneDelegate.onAgentAssigned()
            is ChatHeaderEvent.AgentLeft -> motionSceneDelegate.onAgentLeft(event.hasAgentsRemaining)
            is ChatHeaderEvent.AgentsAvailable -> motionSceneDelegate.onAgentsAvailable()
            is ChatHeaderEvent.NoAgentsAvailable -> motionSceneDelegate.onNoAgentsAvailable()
            is ChatHeaderEvent.AnimateEnd -> motionSceneDelegate.onAnimateEnd()
            is ChatHeaderEvent.Refresh -> motionSceneDelegate.onRefresh()
        }
    }

    private fun applyTheme() {
        (findCachedViewById(R.id.title) as TextView).applyTextColor(theme)
        (findCachedViewById(R.id.subtitle1) as TextView).applyTextColor(theme)
        (findCachedViewById(R.id.assignedAgentName) as TextView).applyTextColor(theme)

        (findCachedViewById(R.id.toolbarHeader) as ImageView).setBackgroundColor(theme.headerBackground)
        // This view is used only as a plain View, so it is not cast. The non-null assertion throws
        // during construction if the id is absent.
        findCachedViewById(R.id.headerCollapsibleSection)!!.setBackgroundColor(theme.headerBackground)
        (findCachedViewById(R.id.headerCurvedSection) as ImageView).also {
            // The tint goes onto the existing background drawable, so the curved section takes the
            // header colour.
            DrawableCompat.setTint(it.background, theme.headerBackground)
        }
        (findCachedViewById(R.id.btnBack) as ImageView).setTintedDrawable(R.drawable.hs_beacon_ic_back, theme.iconTint)
        (findCachedViewById(R.id.btnExit) as ImageView).setTintedDrawable(R.drawable.hs_beacon_ic_exit, theme.iconTint)
    }

    private fun dispatchExit() {
        viewModel.dispatch(ChatHeaderAction.Exit)
    }

    private fun observeKeyboard() {
        (context as? Activity)?.apply {
            // Each callback with true dispatches Exit, which the reducer turns into a Refresh
            // event for the motion scene. A false value is ignored.
            KeyboardVisibility.observe(this) {
                if (it) {
                    dispatchExit()
                }
            }
        }
    }

    private fun dispatchExitIfDetached() {
        (context as? Activity)?.apply {
            // Checked once, at construction. In landscape, Exit is dispatched immediately and
            // gives the same Refresh as an opened keyboard.
            if (isLandscape()) dispatchExit()
        }
    }

    /**
     * Passing null removes the listener, so later back clicks do nothing.
     */
    fun setOnBackListener(listener: ((View) -> Unit)?) {
        onBackClick = listener
    }

    fun setOnExitListener(listener: ((View) -> Unit)?) {
        onExitClick = listener
    }

    /**
     * The reducer treats this action as an agent leaving. It clears the assignment and emits
     * AgentLeft, or does nothing when no agent is assigned.
     */
    fun dispatchAgentsLoaded(agents: List<BeaconAgent>) {
        viewModel.dispatch(ChatHeaderAction.AgentsLoaded(agents))
    }

    fun updateAgents(agents: List<BeaconAgent>) {
        viewModel.dispatch(ChatHeaderAction.AgentsUpdated(agents))
    }

    fun assignAgent(assignedAgent: AssignedAgent) {
        viewModel.dispatch(ChatHeaderAction.AssignAgent(assignedAgent))
    }

    /**
     * Animation is on by default. Passing false sets the ended title without the AnimateEnd
     * transition.
     */
    fun dispatchEnd(withAnimation: Boolean = true) {
        viewModel.dispatch(ChatHeaderAction.End(shouldAnimate = withAnimation))
    }

    /**
     * Persistence is left to the view model, so restoreState expects a bundle that saveState
     * filled.
     */
    fun saveState(bundle: Bundle) {
        viewModel.saveState(bundle)
    }

    fun restoreState(bundle: Bundle) {
        viewModel.restoreState(bundle)
    }
}
