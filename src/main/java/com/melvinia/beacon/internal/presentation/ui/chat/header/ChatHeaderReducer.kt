/*
 * Turns header actions into new header states and one-shot events. reduce routes each action to a
 * handler, which reads the previous state, calls setState with a modified copy and may push an
 * event that the view turns into a motion-scene transition. Agent lists are compared after
 * conversion through AgentListFactory, so repeating an update with the same agents changes nothing
 * and emits nothing.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import agents.AgentListFactory
import app.chat.model.AssignedAgent
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderState
import chatheader.ChatHeaderStatus
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.common.mvi.MviReducer
import app.mvi.MviCoroutineConfig
import app.presentation.common.LocalizedStrings

internal class ChatHeaderReducer(
    coroutineConfig: MviCoroutineConfig,
    private val stringResolver: LocalizedStrings
) : MviReducer<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>(coroutineConfig) {

    override val tag: String
        get() = "ChatHeaderReducer"

    /**
     * Each read builds a fresh state in INITIAL status, with every other field left at its
     * declared default.
     */
    override val initialState: ChatHeaderState get() {
        return ChatHeaderState(
            status = ChatHeaderStatus.INITIAL
        )
    }

    private fun handleAgentsUpdated(agents: List<BeaconAgent>, state: ChatHeaderState) {
        val agentsUi = AgentListFactory.create(agents)
        // The comparison uses the converted UI list, so an update that yields an equal list
        // produces neither a new state nor an event.
        if (state.agents != agentsUi) {
            setState(
                state.copy(
                    status = ChatHeaderStatus.AGENTS,
                    title = stringResolver.getChatHeadingTitle(),
                    subtitle = stringResolver.getChatHeadingSublabel(),
                    agents = agentsUi
                )
            )

            // Availability events are pushed only while no agent is assigned. Once one is, list
            // changes refresh the header silently. For example, an empty list with nobody assigned
            // pushes NoAgentsAvailable.
            if (state.assignedAgent == null) {
                if (agentsUi.agents.isEmpty()) {
                    pushEvent(ChatHeaderEvent.NoAgentsAvailable)
                } else {
                    pushEvent(ChatHeaderEvent.AgentsAvailable)
                }
            }
        }
    }

    private fun handleAgentAssigned(assignedAgent: AssignedAgent, state: ChatHeaderState) {
        // Assigning the same agent again is ignored, so AgentAssigned fires once per distinct
        // assignment.
        if (state.assignedAgent != assignedAgent) {
            setState(
                state.copy(
                    status = ChatHeaderStatus.AGENT_ASSIGNED,
                    assignedAgent = assignedAgent,
                )
            )
            pushEvent(ChatHeaderEvent.AgentAssigned)
        }
    }

    private fun handleAgentLeft(agents: List<BeaconAgent>, state: ChatHeaderState) {
        // With no current assignment this does nothing. Otherwise it clears the assignment and
        // tells the view whether agents remain, so an empty list gives AgentLeft(false).
        if (state.assignedAgent != null) {
            val agentsUi = AgentListFactory.create(agents)
            val hasAgentsRemaining = agentsUi.agents.isNotEmpty()

            setState(
                state.copy(
                    status = ChatHeaderStatus.AGENT_LEFT,
                    title = stringResolver.getChatHeadingTitle(),
                    subtitle = stringResolver.getChatHeadingSublabel(),
                    agents = agentsUi,
                    assignedAgent = null
                )
            )
            pushEvent(ChatHeaderEvent.AgentLeft(hasAgentsRemaining))
        }
    }

    /**
     * Exit changes no state; it only asks the view to refresh.
     */
    private fun handleExit() {
        pushEvent(ChatHeaderEvent.Refresh)
    }

    /**
     * There is no equality guard, so a repeated End sets the state again. AnimateEnd is pushed
     * only when shouldAnimate is true.
     */
    private fun handleEnded(state: ChatHeaderState, shouldAnimate: Boolean) {
        setState(
            state.copy(
                status = ChatHeaderStatus.ENDED,
                title = stringResolver.getChatEndedTitle()
            )
        )
        if (shouldAnimate) {
            pushEvent(ChatHeaderEvent.AnimateEnd)
        }
    }

    override fun reduce(action: ChatHeaderAction, previousState: ChatHeaderState) {
        when (action) {
            is ChatHeaderAction.AgentsUpdated -> handleAgentsUpdated(
                agents = action.agents,
                state = previousState
            )
            is ChatHeaderAction.AssignAgent -> handleAgentAssigned(
                assignedAgent = action.assignedAgent,
                state = previousState
            )
            is ChatHeaderAction.AgentsLoaded -> handleAgentLeft(
                agents = action.agents,
                state = previousState
            )
            is ChatHeaderAction.End -> handleEnded(
                state = previousState,
                shouldAnimate = action.shouldAnimate
            )
            is ChatHeaderAction.Exit -> handleExit()
        }
    }
}
