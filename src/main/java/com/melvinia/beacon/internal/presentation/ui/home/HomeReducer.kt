/*
 * Turns navigation actions into home-screen state and one-off view events. reduce sends each
 * action to a handler; the loading paths fetch config on ioContext, store the result in
 * homeConfig, then build a ChatState from homeConfig plus a SearchResult in updateSearchState.
 * homeConfig is the shared mutable state: several handlers do nothing until it is loaded, and
 * sendMessage, changeHomeTab and refreshChatAvailability replace it with copies so later rebuilds
 * carry their changes. Work runs in GlobalScope with a handler that turns uncaught failures into
 * State.ErrorState, and only the newest chat-availability check is kept running.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import agents.AgentListFactory
import androidx.lifecycle.LifecycleOwner
import app.beacon.store.ChatState
import app.beacon.store.NavigationAction
import app.presentation.common.ExternalLinkHandler
import chatagents.ChatAgentAvailabilityUseCase
import chatstate.ChatStateProvider
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.beacon.model.FocusMode
import config.GetConfigUseCase
import config.HomeInitUseCase
import homemodel.HomeConfig
import homeview.ChatAvailabilityCancelledException
import homeview.ChatClosedException
import home.HomeTab
import homeview.ViewEvent
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.BeaconLogger
import search.SearchArticlesUseCase
import search.SearchResult
import base.Action
import base.State

@OptIn(DelicateCoroutinesApi::class)
internal class HomeReducer(
    private val homeInitUseCase: HomeInitUseCase,
    private val searchArticlesUseCase: SearchArticlesUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val externalLinkHandler: ExternalLinkHandler,
    private val chatState: ChatStateProvider,
    private val getConfigUseCase: GetConfigUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    /**
     * Any failure not caught inside a launched coroutine is logged and shown as State.ErrorState.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                BeaconLogger.e(exception, "CoroutineExceptionHandler caught: $exception")
                setState(State.ErrorState(exception))
            }
        }

    /**
     * These coroutines are bound to no lifecycle. Every launch inherits exceptionHandler, so a
     * failure that no try/catch handles ends as State.ErrorState.
     */
    private val scope = GlobalScope + exceptionHandler
    /**
     * Holds the latest availability check so that the next refresh can cancel it before starting
     * its own.
     */
    private var chatAvailabilityJob: Job? = null

    /**
     * Assigned only by loadHomeConfig and later replaced by copies. Reading it before the first
     * load throws UninitializedPropertyAccessException, which is why callers check
     * isHomeConfigLoaded.
     */
    lateinit var homeConfig: HomeConfig

    /**
     * Checks the lateinit property without reading it, so the check itself cannot throw.
     */
    private val isHomeConfigLoaded: Boolean
        get() = ::homeConfig.isInitialized

    /**
     * Before any config has loaded there is nothing to refresh. After that, every resume re-checks
     * agent availability.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (!isHomeConfigLoaded) return
        refreshChatAvailability()
    }

    /**
     * previousState is not used. Each handler reads the reducer's own state or homeConfig instead.
     */
    override fun reduce(action: Action, previousState: State) {
        when (action) {
            is NavigationAction.GetBeacon -> loadBeacon(
                action.signature,
                askTabSelectedOverride = action.askTabSelectedOverride
            )

            is NavigationAction.OpenToSearch -> openBeaconToSearch(action.signature, action.searchTerm)

            is NavigationAction.TabChange -> changeHomeTab(action.homeTab)

            is NavigationAction.OpenArticleLink -> openExternalLink(action.url)

            is NavigationAction.OpenArticle -> openUrl(action.url)

            is NavigationAction.ArticlesClosed -> navigateToTab(action.destinationHomeTab)

            is NavigationAction.DoSearch -> handleSearch(action.query, action.page)

            is NavigationAction.Home -> clearSearchResults()

            is NavigationAction.Dismiss -> sendMessage()
        }
    }

    /**
     * When no config has loaded, the screen is reset to State.Initial instead of navigating. A
     * null destination emits nothing.
     */
    private fun navigateToTab(destinationHomeTab: HomeTab?) {
        if (!isHomeConfigLoaded) {
            setState(State.Initial)
            return
        }

        destinationHomeTab?.let { tab -> emitEffect(ViewEvent.NavigateToTab(tab)) }
    }

    private fun openUrl(url: String) {
        emitEffect(ViewEvent.OpenUrl(url))
    }

    /**
     * The term-based searching state is shown first. If the search throws, the error state is set.
     */
    private fun handleSearch(query: String, page: Int) {
        // Runs on uiContext so the searching state is set before the search starts. Only the
        // search call itself moves to ioContext. A failing search is caught here as Exception and
        // never reaches exceptionHandler.
        scope.launch(uiContext) {
            showSearching(query, page)

            try {
                val result = withContext(ioContext) {
                    searchArticlesUseCase.search(query = query, page = page)
                }

                updateSearchState(result)
            } catch (exception: Exception) {
                setState(State.ErrorState(exception))
            }
        }
    }

    private fun loadBeacon(
        signature: String,
        homeTab: HomeTab? = null,
        askTabSelectedOverride: Boolean = false,
        showLoading: Boolean = true
    ) {
        scope.launch(uiContext) {
            if (showLoading) {
                setState(State.Loading)
            }
            // The whole config load runs on ioContext. When it returns false, loadHomeConfig has
            // already set state or emitted an event, or the Loading state simply stays.
            withContext(ioContext) {
                val loaded = loadHomeConfig(signature, homeTab, askTabSelectedOverride)

                if (loaded) {
                    // On success the screen starts from SearchResult.Idle, so AskAnswers shows
                    // suggestions with the focus mode from the config.
                    withContext(uiContext) {
                        updateSearchState(SearchResult.Idle)
                    }
                }
            }
        }
    }

    private fun openBeaconToSearch(signature: String, searchTerm: String) {
        // Loading is set at once on the caller's thread, before the coroutine starts.
        setState(State.Loading)

        scope.launch(ioContext) {
            val beaconLoaded = loadHomeConfig(signature)

            // On a failed load the search is skipped. The state is whatever loadHomeConfig left,
            // which can still be Loading.
            if (!beaconLoaded) return@launch

            withContext(uiContext) {
                // Always page 1, so the screen shows SearchingTerm with the given term.
                showSearching(searchTerm, 1)
            }

            // Unlike handleSearch there is no try/catch. A failing search goes to
            // exceptionHandler, which sets State.ErrorState.
            val result = withContext(ioContext) {
                searchArticlesUseCase.search(searchTerm)
            }

            withContext(uiContext) {
                updateSearchState(result)
            }
        }
    }

    /**
     * Requires a loaded homeConfig. AskOnly ignores the result and shows Ask only while
     * sending or when there are previous messages. AnswersOnly shows suggestions for both Idle and
     * Cleared.
     */
    private fun updateSearchState(result: SearchResult) {
        // The local val shadows the property so the branches smart-cast it. Example with
        // AskAnswers: SearchingTerm("x") falls to else and builds AnsweredState.WithSearch; Idle
        // builds WithSuggestions with the config's focusMode.
        val newState = when (val homeConfig = homeConfig) {
            is HomeConfig.AskOnly ->
                if (homeConfig.isSending || homeConfig.hasPreviousMessages) {
                    ChatState.Ask(
                        hasPreviousMessages = homeConfig.hasPreviousMessages,
                        chatAgentsAvailable = homeConfig.chatAgentsAvailable,
                        agents = AgentListFactory.create(homeConfig.agents)
                    )
                } else {
                    ChatState.IdleState
                }

            is HomeConfig.AnswersOnly -> when (result) {
                SearchResult.Idle, SearchResult.Cleared -> ChatState.AnswerContent.WithSuggestions(
                    suggestions = homeConfig.suggestions
                )

                else -> ChatState.AnswerContent.WithSearch(result)
            }

            is HomeConfig.AskAnswers ->
                when (result) {
                    SearchResult.Idle ->
                        ChatState.AnsweredState.WithSuggestions(
                            ask = ChatState.Ask(
                                hasPreviousMessages = homeConfig.hasPreviousMessages,
                                chatAgentsAvailable = homeConfig.chatAgentsAvailable,
                                agents = AgentListFactory.create(homeConfig.agents)
                            ),
                            answer = ChatState.AnswerContent.WithSuggestions(
                                suggestions = homeConfig.suggestions
                            ),
                            focusMode = homeConfig.focusMode,
                            currentTab = homeConfig.currentTab
                        )

                    // Differs from Idle only in forcing FocusMode.NEUTRAL, whatever focusMode
                    // homeConfig holds.
                    SearchResult.Cleared -> ChatState.AnsweredState.WithSuggestions(
                        ask = ChatState.Ask(
                            hasPreviousMessages = homeConfig.hasPreviousMessages,
                            chatAgentsAvailable = homeConfig.chatAgentsAvailable,
                            agents = AgentListFactory.create(homeConfig.agents)
                        ),
                        answer = ChatState.AnswerContent.WithSuggestions(
                            suggestions = homeConfig.suggestions
                        ),
                        focusMode = FocusMode.NEUTRAL,
                        currentTab = homeConfig.currentTab
                    )
                    else -> ChatState.AnsweredState.WithSearch(
                        ask = ChatState.Ask(
                            hasPreviousMessages = homeConfig.hasPreviousMessages,
                            chatAgentsAvailable = homeConfig.chatAgentsAvailable,
                            agents = AgentListFactory.create(homeConfig.agents)
                        ),
                        answer = ChatState.AnswerContent.WithSearch(result),
                        focusMode = homeConfig.focusMode,
                        currentTab = homeConfig.currentTab
                    )
                }
            }

        updateChatState(newState)
    }

    private fun openExternalLink(url: String) {
        externalLinkHandler.open(url)
    }

    /**
     * Before any config has loaded, the Home action is a no-op.
     */
    private fun clearSearchResults() {
        if (!isHomeConfigLoaded) return

        updateSearchState(SearchResult.Cleared)
    }

    private fun showSearching(searchTerm: String, page: Int) {
        // Example: page 3 gives LoadingNextPageForTerm, while page 1 (or 0) gives SearchingTerm
        // with the term.
        val result = if (page > 1) {
            SearchResult.LoadingNextPageForTerm
        } else {
            SearchResult.SearchingTerm(searchTerm)
        }

        updateSearchState(result)
    }

    private fun refreshChatAvailability() {
        // Only Ask and AnsweredState screens show agent availability; any other state skips the
        // check. The state is captured here, so the copy below is built from this snapshot even if
        // state changes while the check runs.
        val chatRefreshState = state.takeIf { it is ChatState.Ask || it is ChatState.AnsweredState } ?: return

        // Stops an older check that is still in flight. loadHomeConfig ignores this exception
        // type, since the newer job recalculates availability.
        chatAvailabilityJob?.cancel(ChatAvailabilityCancelledException())
        chatAvailabilityJob = scope.launch(uiContext) {
            // The availability call runs on uiContext, not ioContext.
            val isChatAvailable = chatAgentAvailabilityUseCase.isAvailable()

            val newState = when (chatRefreshState) {
                is ChatState.Ask -> {
                    // The casts assume Ask pairs with AskOnly and AnsweredState with
                    // AskAnswers. A mismatch throws ClassCastException, which the handler turns
                    // into State.ErrorState. homeConfig is updated too, so later search-state rebuilds
                    // keep the new availability.
                    homeConfig = (homeConfig as HomeConfig.AskOnly).copy(chatAgentsAvailable = isChatAvailable)
                    chatRefreshState.copy(chatAgentsAvailable = isChatAvailable)
                }
                is ChatState.AnsweredState.WithSearch -> {
                    homeConfig = (homeConfig as HomeConfig.AskAnswers).copy(chatAgentsAvailable = isChatAvailable)

                    // currentTab is read back from the updated homeConfig. This is how a tab set
                    // by changeHomeTab reaches the screen.
                    chatRefreshState.copy(
                        ask = chatRefreshState.ask.copy(chatAgentsAvailable = isChatAvailable),
                        currentTab = (homeConfig as HomeConfig.AskAnswers).currentTab
                    )
                }
                is ChatState.AnsweredState.WithSuggestions -> {
                    homeConfig = (homeConfig as HomeConfig.AskAnswers).copy(chatAgentsAvailable = isChatAvailable)

                    chatRefreshState.copy(
                        ask = chatRefreshState.ask.copy(chatAgentsAvailable = isChatAvailable),
                        currentTab = (homeConfig as HomeConfig.AskAnswers).currentTab
                    )
                }
                else -> null
            }

            newState?.let {
                withContext(uiContext) {
                    setState(it)
                }
            }
        }
    }

    /**
     * Marking the config as sending makes AskOnly build Ask instead of IdleState. The
     * AnswersOnly exception is thrown on the caller, outside the coroutine handler.
     */
    private fun sendMessage() {
        // Before any config has loaded, Dismiss does nothing and throws nothing.
        if (!isHomeConfigLoaded) return

        homeConfig = when (val homeConfig = homeConfig) {
            is HomeConfig.AskAnswers -> homeConfig.copy(isSending = true)
            is HomeConfig.AskOnly -> homeConfig.copy(isSending = true)
            is HomeConfig.AnswersOnly -> throw IllegalStateException("Cannot send messages if AnswersOnly")
        }

        // Reset current search result so that the suggestions are shown.
        updateSearchState(SearchResult.Idle)
    }

    /**
     * Returns true only when the config fetch succeeds, chat is not disabled and homeInitUseCase
     * returns a config. Every other path returns false and leaves homeConfig unchanged.
     */
    @SuppressWarnings("SwallowedException")
    private suspend fun loadHomeConfig(
        signature: String,
        homeTab: HomeTab? = null,
        askTabSelectedOverride: Boolean = false
    ): Boolean {
        try {
            when (val result = getConfigUseCase.getConfig()) {
                is GetConfigUseCase.Result.Success -> {
                    // When chat is disabled, the UI is told the config has loaded, but no
                    // homeConfig is built. Callers therefore stop.
                    if (chatState.isChatDisabled()) {
                        // UI Thread
                        withContext(uiContext) {
                            emitEffect(ViewEvent.ConfigLoaded)
                        }
                        return false
                    }
                }
                is GetConfigUseCase.Result.Failure -> {
                    // Rethrown so the catch below maps it to State.ErrorState.
                    throw result.exception
                }
                else -> {
                    // Any other result type ends the load silently, with no state change.
                    return false
                }
            }

            // IO Thread
            homeConfig = homeInitUseCase.execute(signature, homeTab, askTabSelectedOverride)
            return true
        } catch (throwable: Throwable) {
            // ChatClosedException shows the closed screen, ChatAvailabilityCancelledException is
            // dropped, and anything else becomes State.ErrorState. setState is called from
            // whatever context the load runs in, here ioContext.
            when (throwable) {
                is ChatClosedException -> setState(ChatState.ClosedState)
                is ChatAvailabilityCancelledException -> {
                } // will be recalculated in new job
                else -> setState(State.ErrorState(throwable))
            }
        }

        // Reached only after an exception was caught.
        return false
    }

    private fun changeHomeTab(homeTab: HomeTab) {
        if (!isHomeConfigLoaded) return

        (homeConfig as? HomeConfig.AskAnswers)?.let {
            // Selecting the tab already shown changes nothing and starts no availability check.
            if (it.currentTab != homeTab) {
                homeConfig = it.copy(currentTab = homeTab)

                // Rebuilds the state with the new tab and fresh availability, but only while the
                // screen shows Ask or AnsweredState.
                refreshChatAvailability()
            }

        }
    }
}
