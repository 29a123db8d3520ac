/*
 * Saves a non-blank signature, then picks the home layout from stored flags. If docs are off, only
 * asking is offered. If messaging is off, only answers are offered. Otherwise both are offered,
 * with a starting tab.
 */
package config

import chatagents.ChatAgentAvailabilityUseCase
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.model.FocusMode
import home.HomeTab
import homemodel.HomeConfig
import store.DataStore

/**
 * Builds the home screen's configuration from the stored beacon configuration.
 */
class HomeInitUseCase internal constructor(
    private val api: BeaconApi,
    private val datastore: DataStore,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase
) {

    suspend fun execute(signature: String, homeTab: HomeTab?, askTabSelectedOverride: Boolean): HomeConfig {
        if (signature.isNotBlank()) datastore.setSignature(signature)
        val hasPreviousMessages = datastore.isPreviousMessagesEnabled && datastore.hasPreviousConversations
        val ask = datastore.isMessagingEnabled
        // Messaging is checked first, so when it is off the chat agent availability use case is
        // never called.
        val chatAgentsAvailable = ask && chatAgentAvailabilityUseCase.isAvailable()
        if (!datastore.isDocsEnabled) {
            return HomeConfig.AskOnly(false, hasPreviousMessages, chatAgentsAvailable, datastore.agents)
        }
        val suggestions = suggestions()
        if (!ask) return HomeConfig.AnswersOnly(suggestions)

        val focusMode = datastore.beaconConfig.display.focusMode
        // An explicit tab wins; otherwise ASK if the override is set or focus mode is ASK_FIRST.
        // For example, a null tab with no override and NEUTRAL focus gives ANSWERS.
        val tab = homeTab ?: if (askTabSelectedOverride || focusMode == FocusMode.ASK_FIRST) HomeTab.ASK else HomeTab.ANSWERS
        return HomeConfig.AskAnswers(false, hasPreviousMessages, chatAgentsAvailable, datastore.agents, suggestions, focusMode, tab)
    }

    /**
     * The app's own suggestions when it set some, else the beacon's.
     */
    private suspend fun suggestions(): List<ArticleUI> {
        // Overrides without a URL are dropped, and a missing id or title becomes an empty string;
        // if none remain, the API's suggestions are used.
        val overrides = datastore.getArticleSuggestionsOverrides()
            .mapNotNull { article -> article.url?.let { ArticleUI(article.id.orEmpty(), article.title.orEmpty(), it) } }
        return overrides.ifEmpty { api.suggestions(datastore.beaconId) }
    }
}
