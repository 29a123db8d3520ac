/*
 * Defines the chat states as a sealed hierarchy under State, so a `when` over ChatState is checked
 * for completeness. Ask holds the flags and agents for asking, and each answered state pairs that
 * Ask with its answer, focus mode and tab.
 */
package app.beacon.store

import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.model.FocusMode
import agents.AgentList
import home.HomeTab
import search.SearchResult
import base.State

internal sealed class ChatState : State {
    object IdleState : ChatState()
    object ClosedState : ChatState()

    data class Ask(
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: AgentList,
    ) : ChatState()

    /**
     * Each subclass narrows answer to the matching AnswerContent type, so search content cannot
     * sit in WithSuggestions.
     */
    sealed class AnsweredState : ChatState() {
        abstract val ask: Ask
        abstract val answer: AnswerContent
        abstract val focusMode: FocusMode
        abstract val currentTab: HomeTab

        data class WithSearch(
            override val ask: Ask,
            override val answer: AnswerContent.WithSearch,
            override val focusMode: FocusMode,
            override val currentTab: HomeTab,
        ) : AnsweredState()

        data class WithSuggestions(
            override val ask: Ask,
            override val answer: AnswerContent.WithSuggestions,
            override val focusMode: FocusMode,
            override val currentTab: HomeTab,
        ) : AnsweredState()
    }

    /**
     * AnswerContent also extends ChatState, so its cases are states in their own right as well as
     * answer payloads.
     */
    sealed class AnswerContent : ChatState() {
        data class WithSearch(
            val searchResult: SearchResult,
        ) : AnswerContent()

        data class WithSuggestions(
            val suggestions: List<ArticleUI>
        ) : AnswerContent()
    }
}
