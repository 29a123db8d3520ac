/*
 * Drives the chat screen's header under Robolectric, taking every collaborator from Koin's global
 * context, which must already be started when a test runs. openChat stores a config and a
 * two-agent team before the screen is built, and every header change is asserted only after idle()
 * has run the main looper's queued work. The tests follow the header's MotionLayout scenes and
 * titles, keep them across recreation, check the header view model's events, and check the
 * screen's colours and the result code it finishes with.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import app.chat.model.AssignedAgent
import app.events.EventObserver
import app.mvi.MviViewModel
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.ui.R
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionState
import app.presentation.common.InputColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import store.DataStore

@RunWith(RobolectricTestRunner::class)
class ChatHeaderTest {

    private val koin get() = GlobalContext.get()
    private val team = listOf(BeaconAgent("1", "Ana Bell"), BeaconAgent("2", "Bo"))
    /**
     * Runs every task already queued on Robolectric's main looper; each assertion after a header
     * call relies on that queued work having run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The config and team go into the DataStore before buildActivity so that they are there during
     * setup(), which takes the activity through create, start and resume.
     */
    private fun openChat(): ActivityController<ChatActivity> {
        koin.get<DataStore>().apply {
            setConfig(BeaconConfigApi(id = "b1", display = DisplayConfigApi("#336699")))
            setAgents(team)
        }
        return Robolectric.buildActivity(ChatActivity::class.java).setup().also { idle() }
    }

    @Test
    fun `the chat header shows the team, then the assigned agent, then the end`() {
        val chat = openChat().get()
        val motion = chat.findViewById<MotionLayout>(R.id.chatMotionLayout)
        fun text(id: Int) = chat.findViewById<TextView>(id).text.toString()
        // With a team but no assigned agent, the header shows the team title and subtitle and one
        // avatar per agent (two here), and it targets the agents scene; an assignment then shows
        // the agent's name and targets the assigned scene.
        assertEquals("Chat with our team" to "We’ll be with you soon", text(R.id.title) to text(R.id.subtitle1))
        assertEquals(2, chat.findViewById<AgentsView>(R.id.headerAvatars).childCount)
        assertEquals(R.id.hs_beacon_header_agents, motion.endState)

        chat.header.assignAgent(AssignedAgent("Cy Dee"))
        idle()
        assertEquals("Cy Dee", text(R.id.assignedAgentName))
        assertEquals(R.id.hs_beacon_header_assigned, motion.endState)

        // An empty agent list after an assignment collapses the header, and ending the chat then
        // replaces the title with "Chat ended".
        chat.header.dispatchAgentsLoaded(emptyList())
        idle()
        assertEquals(R.id.hs_beacon_header_collapsed, motion.endState)
        chat.header.dispatchEnd()
        idle()
        assertEquals("Chat ended", text(R.id.title))

        // The exit button finishes the screen with result code 2001. The close menu item and a
        // forwarded result in the last test give the same code.
        chat.findViewById<android.view.View>(R.id.btnExit).performClick()
        assertTrue(chat.isFinishing)
        assertEquals(2001, shadowOf(chat).resultCode)
    }

    @Test
    fun `a recreated chat screen shows its header as before, and the monitor follows the screen`() {
        val screen = openChat()
        // The monitor reports foreground while a chat screen is started, still does so after
        // recreations, and stops once stop() is called.
        val monitor = koin.get<ChatActivityForegroundStatusMonitor>()
        assertTrue(monitor.foreground)
        // Each recreation makes a new ChatActivity, so chat is reassigned after every call instead
        // of keeping the old instance.
        fun recreate() = screen.recreate().also { idle() }.get()
        fun TextView.shown() = text.toString() to visibility
        fun ChatActivity.header() = findViewById<TextView>(R.id.title).text.toString() to
            findViewById<MotionLayout>(R.id.chatMotionLayout).currentState
        screen.get().header.assignAgent(AssignedAgent("Cy Dee"))
        idle()
        // Recreated halfway through the move to the assigned scene.
        screen.get().findViewById<MotionLayout>(R.id.chatMotionLayout).progress = 0.5f
        // The scene was left at progress 0.5, yet the recreated screen must show the agent's name
        // and settle on the assigned scene with the team title. After the end, another recreation
        // must keep "Chat ended" and the collapsed scene.
        var chat = recreate()
        assertEquals("Cy Dee" to View.VISIBLE, chat.findViewById<TextView>(R.id.assignedAgentName).shown())
        assertEquals("Chat with our team" to R.id.hs_beacon_header_assigned, chat.header())
        chat.header.dispatchEnd()
        idle()
        chat = recreate()
        assertEquals("Chat ended" to R.id.hs_beacon_header_collapsed, chat.header())
        assertTrue(monitor.foreground)
        screen.stop()
        assertFalse(monitor.foreground)
        // With no chat held, the screen starts no live chat sync.
        assertEquals(ConnectionState.DISCONNECTED, koin.get<Pusher>().connection.state)
    }

    @Test
    fun `header actions give their events once`() {
        // The view model is found by its Koin qualifier name; the empty state observer only keeps
        // that LiveData observed while the actions run.
        val viewModel: MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent> = koin.get(named("CV_CHAT_HEADER"))
        val events = mutableListOf<ChatHeaderEvent>()
        viewModel.state.observeForever { }
        viewModel.events.observeForever(EventObserver { events += it })
        val agent = AssignedAgent("Cy")
        listOf(
            ChatHeaderAction.AgentsUpdated(emptyList()), ChatHeaderAction.AgentsUpdated(team), ChatHeaderAction.AgentsUpdated(team),
            ChatHeaderAction.AssignAgent(agent), ChatHeaderAction.AssignAgent(agent),
            ChatHeaderAction.AgentsLoaded(team), ChatHeaderAction.AssignAgent(agent),
            ChatHeaderAction.AgentsLoaded(emptyList()),
            ChatHeaderAction.End(shouldAnimate = false), ChatHeaderAction.End(shouldAnimate = true), ChatHeaderAction.Exit
        ).forEach { viewModel.dispatch(it); idle() }
        // Matched in order, eleven actions give eight events. Each repeated AgentsUpdated(team) or
        // AssignAgent pair yields one event. AgentsLoaded after an assignment gives AgentLeft,
        // true with the team and false with none. End without animation gives nothing, End with it
        // gives AnimateEnd, and Exit gives Refresh.
        assertEquals(
            listOf(ChatHeaderEvent.NoAgentsAvailable, ChatHeaderEvent.AgentsAvailable, ChatHeaderEvent.AgentAssigned,
                ChatHeaderEvent.AgentLeft(true), ChatHeaderEvent.AgentAssigned, ChatHeaderEvent.AgentLeft(false),
                ChatHeaderEvent.AnimateEnd, ChatHeaderEvent.Refresh),
            events
        )
    }

    @Test
    fun `screens take the config's colours and close together`() {
        val chat = openChat().get()
        val colors = koin.get<InputColors>()
        // The status bar is expected to take a colour derived from the config's #336699, not that
        // colour itself. The toolbar and title use the InputColors held in Koin, and selecting the
        // home item is expected to throw IllegalStateException.
        assertEquals(Color.parseColor("#15487b"), chat.window.statusBarColor)
        assertEquals(colors.primaryColor, (chat.findViewById<android.view.View>(R.id.toolbarHeader).background as ColorDrawable).color)
        assertEquals(colors.toolbarTextColor, chat.findViewById<TextView>(R.id.title).currentTextColor)
        assertThrows(IllegalStateException::class.java) { chat.onOptionsItemSelected(RoboMenuItem(android.R.id.home)) }

        // A second chat screen starts ChatActivity for a result; when 2001 comes back, it finishes
        // with that same code.
        val caller = openChat().get()
        val intent = android.content.Intent(caller, ChatActivity::class.java)
        caller.startActivityForResult(intent, 1)
        shadowOf(caller).receiveResult(intent, 2001, null)
        assertTrue(caller.isFinishing)
        assertEquals(2001, shadowOf(caller).resultCode)

        assertTrue(chat.onOptionsItemSelected(RoboMenuItem(R.id.menu_close)))
        assertEquals(2001, shadowOf(chat).resultCode)
    }
}
