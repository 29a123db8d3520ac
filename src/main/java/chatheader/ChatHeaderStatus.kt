/*
 * The header's stage; ChatHeaderState.isInvalid needs agents for AGENTS and AGENT_LEFT, and an
 * assigned agent for AGENT_ASSIGNED.
 */
package chatheader

enum class ChatHeaderStatus {
    INITIAL,
    AGENTS,
    AGENT_ASSIGNED,
    AGENT_LEFT,
    ENDED
}
