/*
 * Wraps the given list of agents, as is, in an AgentList.
 */
package agents

import com.melvinia.beacon.internal.domain.model.BeaconAgent

object AgentListFactory {
    fun create(agents: List<BeaconAgent>) = AgentList(agents)
}
