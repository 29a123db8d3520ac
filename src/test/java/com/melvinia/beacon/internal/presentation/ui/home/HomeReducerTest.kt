/*
 * Runs HomeReducer against a BackendStandIn HTTP server. The @Before points BeaconSettings.apiUrl
 * at that server and seeds it with one agent, four articles, one suggestion and a config enabling
 * messaging and docs. reducer() records every state and each unhandled effect, and open() clears
 * that record, asks for the beacon and waits for a settled state. Answers arrive off the main
 * thread, so each check waits through await, which idles the main looper until its condition
 * holds.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import app.beacon.store.ChatState
import app.beacon.store.NavigationAction
import agents.AgentList
import base.State
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode
import di.BeaconSettings
import home.HomeTab
import homeview.ViewEvent
import mvi.Effect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import search.SearchResult
import store.DataStore
import stubs.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class HomeReducerTest {

    private val backend = BackendStandIn()
    private val seen = mutableListOf<State>()
    private val effects = mutableListOf<Effect>()
    private val refund = ArticleUI("a1", "Refund policy", "https://docs.test/refund")
    private val refundTimes = ArticleUI("a2", "Refund times", "https://docs.test/refund-times")
    private val refundAbroad = ArticleUI("a3", "Refunds abroad", "https://docs.test/abroad")
    private val agents = listOf(BeaconAgent("1", "Ana"))

    @Before
    fun backend() {
        BeaconSettings.apiUrl = backend.url
        GlobalContext.get().get<DataStore>().beaconId = backend.beaconId
        backend.agents = agents
        // Three of these titles contain "refund" when case is ignored, so with the server's page
        // size of 2 a search for it spans two pages.
        backend.articles = listOf(refund, ArticleUI("a4", "Shipping", "https://docs.test/shipping"), refundTimes, refundAbroad)
        backend.suggestions = listOf(refundTimes)
        configure(messaging = true, docs = true)
    }

    @After
    fun close() = backend.close()

    private fun configure(messaging: Boolean, docs: Boolean) {
        backend.config = BeaconConfigApi(id = backend.beaconId, messagingEnabled = messaging, docsEnabled = docs,
            display = DisplayConfigApi("#336699", FocusMode.SELF_SERVICE))
    }

    private fun reducer() = GlobalContext.get().get<HomeReducer>().also {
        it.states.observeForever { state -> seen += state }
        it.events.observeForever { event -> event.getContentIfNotHandled()?.let(effects::add) }
    }

    /**
     * On timeout the failure message lists every recorded state, showing where the reducer
     * stopped.
     */
    private fun await(condition: () -> Boolean) = testing.await({ "timed out; states were $seen" }, condition)

    private fun open(): HomeReducer = reducer().apply {
        seen.clear()
        reduce(NavigationAction.GetBeacon(), state)
        // Waits until the last recorded state is neither absent nor Loading, so an ErrorState also
        // ends the wait.
        await { seen.lastOrNull().let { it != null && it != State.Loading } }
    }

    /**
     * chatAgentsAvailable is false here because the server reports agents offline until a test
     * sets agentsOnline.
     */
    private val ask = ChatState.Ask(hasPreviousMessages = false, chatAgentsAvailable = false, agents = AgentList(agents))

    @Test
    fun `opening the beacon gives the home state of its kind`() {
        open()
        assertEquals(State.Loading, seen.first())
        // With messaging and docs on, the settled state is the suggestions home on the answers tab
        // in the config's SELF_SERVICE focus. With docs off it is IdleState.
        assertEquals(
            ChatState.AnsweredState.WithSuggestions(ask, ChatState.AnswerContent.WithSuggestions(listOf(refundTimes)), FocusMode.SELF_SERVICE, HomeTab.ANSWERS),
            seen.last()
        )
        configure(messaging = true, docs = false)
        open()
        assertEquals(ChatState.IdleState, seen.last())
    }

    @Test
    fun `a search shows its progress, then the matching articles page by page`() {
        val home = open()
        home.reduce(NavigationAction.DoSearch("refund", 1), home.state)
        await { (seen.last() as? ChatState.AnsweredState)?.answer?.let { it is ChatState.AnswerContent.WithSearch && it.searchResult is SearchResult.Results } == true }
        val searched = seen.filterIsInstance<ChatState.AnsweredState.WithSearch>().map { it.answer.searchResult }
        // Page 1 of "refund" first shows SearchingTerm, then Results with refund and refundTimes,
        // and it reports more pages because 3 matches exceed 1 × 2.
        assertEquals(listOf(SearchResult.SearchingTerm("refund"), SearchResult.Results("refund", listOf(refund, refundTimes), 1, true)), searched)

        home.reduce(NavigationAction.DoSearch("refund", 2), home.state)
        // Page 2 holds only refundAbroad and reports no further page, since 3 is not more than 2 ×
        // 2. LoadingNextPageForTerm is shown while it loads.
        await { (seen.last() as? ChatState.AnsweredState.WithSearch)?.answer?.searchResult == SearchResult.Results("refund", listOf(refundAbroad), 2, false) }
        assertTrue(seen.any { (it as? ChatState.AnsweredState.WithSearch)?.answer?.searchResult == SearchResult.LoadingNextPageForTerm })

        // When search answers 503 the reducer moves to ErrorState. Going Home afterwards rebuilds
        // the suggestions home, this time in NEUTRAL focus.
        backend.searchAvailable = false
        home.reduce(NavigationAction.DoSearch("shipping", 1), home.state)
        await { seen.last() is State.ErrorState }

        home.reduce(NavigationAction.Home, home.state)
        await { (seen.last() as? ChatState.AnsweredState.WithSuggestions)?.focusMode == FocusMode.NEUTRAL }
    }

    @Test
    fun `a tab change refreshes chat availability`() {
        val home = open()
        // The tab change fetches chat availability again, so the flag follows the server's switch
        // to agents online.
        backend.agentsOnline = true
        home.reduce(NavigationAction.TabChange(HomeTab.ASK), home.state)
        await { (seen.last() as? ChatState.AnsweredState)?.let { it.currentTab == HomeTab.ASK && it.ask.chatAgentsAvailable } == true }
        // Closing articles gives one effect, a NavigateToTab back to the answers tab.
        home.reduce(NavigationAction.ArticlesClosed(HomeTab.ANSWERS), home.state)
        await { effects.isNotEmpty() }
        assertEquals(listOf<Effect>(ViewEvent.NavigateToTab(HomeTab.ANSWERS)), effects)
    }

    @Test
    fun `a beacon without a home, a failed fetch and dismissing answers have their outcomes`() {
        // With neither messaging nor docs, asking for the beacon gives only the ConfigLoaded
        // effect. Home and Dismiss in that state are checked only for not throwing.
        configure(messaging = false, docs = false)
        val noHome = reducer().apply { reduce(NavigationAction.GetBeacon(), State.Initial) }
        await { effects.isNotEmpty() }
        assertEquals(listOf<Effect>(ViewEvent.ConfigLoaded), effects)
        noHome.reduce(NavigationAction.Home, noHome.state)
        noHome.reduce(NavigationAction.Dismiss, noHome.state)

        // Without a config the server answers 404 for the beacon, which ends as an ErrorState
        // holding an HttpException.
        backend.config = null
        open()
        assertTrue((seen.last() as State.ErrorState).error is HttpException)

        // With docs only, the last state is the suggestions content itself, and Dismiss in that
        // state throws IllegalStateException.
        configure(messaging = false, docs = true)
        val answers = open()
        assertEquals(ChatState.AnswerContent.WithSuggestions(listOf(refundTimes)), seen.last())
        assertThrows(IllegalStateException::class.java) { answers.reduce(NavigationAction.Dismiss, answers.state) }
    }
}
