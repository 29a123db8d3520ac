/*
 * Runs the realtime chat sync end to end against a test backend that serves both HTTP and a
 * Pusher-protocol socket. Before each test, the settings, beacon id and chat id point the SDK at
 * that backend, and the chat envelope is fetched so the chat exists. The services come from Koin,
 * with getters that resolve them on each access. A second Pusher client acts as the agent. await
 * polls for each effect, and after each test the synchronizer, the agent client and the backend
 * are shut down in turn.
 */
package com.melvinia.beacon.internal.data.realtime

import app.beacon.datastore.JsonConverter
import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionState
import datasource.ChatDataSource
import di.BeaconSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import repository.ChatRepository
import state.ChatState
import store.DataStore
import stubs.BackendStandIn
import testing.await
import usecase.MessageCountCheckerUseCase

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own backend.
     */
    private val backend = BackendStandIn()
    private val koin get() = GlobalContext.get()
    private val chatId = "chat-1"
    private val pusher get() = koin.get<PusherService>()
    // The agent on the other end of the chat, as a second client of the realtime stand-in.
    private val agentClient = lazy {
        // TLS is off, to match the plain socket settings given to the SDK in backend().
        Pusher(BackendStandIn.REALTIME_KEY, PusherOptions().setHost(backend.realtime.host).setWsPort(backend.realtime.port).setUseTLS(false)
            .setChannelAuthorizer { channel, socket ->
                JsonConverter.jsonAdapterWithArgs(Map::class.java, String::class.java, String::class.java)
                    .toJson(mapOf("auth" to backend.realtime.sign(socket, channel, AGENT), "channel_data" to AGENT))
            })
    }

    @Before
    fun backend() {
        // These settings must be in place before the envelope request below, so that it reaches
        // this backend.
        BeaconSettings.apiUrl = backend.url
        BeaconSettings.realtimeHost = backend.realtime.host
        BeaconSettings.realtimePort = backend.realtime.port
        BeaconSettings.realtimeTls = false
        koin.get<DataStore>().beaconId = backend.beaconId
        // The chat starts on the backend with no events.
        backend.chats[chatId] = mutableListOf()
        koin.get<ChatDatastore>().chatId = chatId
        // Blocks until the remote envelope has been loaded for this chat id.
        runBlocking { koin.get<ChatRepository>().getChatEnvelope(ChatDataSource.REMOTE) }
    }

    @After
    fun close() {
        // The synchronizer and the agent connection are stopped before the backend shuts down.
        koin.get<ChatEventSynchronizerService>().stop()
        if (agentClient.isInitialized()) agentClient.value.disconnect()
        backend.close()
    }

    @Test
    fun `the chat screen syncs the chat it holds through the realtime service`() {
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        // Opening the chat screen subscribes to the private and presence channels of the held
        // chat, once each.
        await { pusher.isPresenceChannelsReady() && backend.realtime.subscribers("private-chat-$chatId") == 1 }
        assertEquals(1 to 1, backend.realtime.subscribers("private-chat-$chatId") to backend.realtime.subscribers("presence-chat-$chatId"))

        // An event added on the backend must arrive in the local ChatEventDao.
        backend.addChatEvent(ChatEventDao.EventFull("e1", chatId, "message", "Hi, I'm on it"))
        await { koin.get<ChatEventDao>().events(chatId).map { it.body } == listOf("Hi, I'm on it") }

        val typed = mutableListOf<String>()
        agentClient.value.connect()
        agentClient.value.subscribePresence("presence-chat-$chatId", object : PresenceChannelEventListener {
            override fun onEvent(event: PusherEvent) { typed += event.eventName }
            override fun onSubscriptionSucceeded(channelName: String) = Unit
            override fun onAuthenticationFailure(message: String?, e: Exception?) = Unit
            override fun onUsersInformationReceived(channelName: String, users: MutableSet<User>) = Unit
            override fun userSubscribed(channelName: String, user: User) = Unit
            override fun userUnsubscribed(channelName: String, user: User) = Unit
        }, EventType.USER_TYPING.eventName)
        await { agentClient.value.getPresenceChannel("presence-chat-$chatId")?.isSubscribed == true }
        // The customer's typing travels over the presence channel to the agent's client.
        pusher.sendUserTyping(UserApi("customer", "Cy"), isTyping = true)
        await { typed == listOf(EventType.USER_TYPING.eventName) }
        // A client event from the agent makes the sync set agentTyping.
        agentClient.value.getPresenceChannel("presence-chat-$chatId").trigger(EventType.USER_TYPING.eventName, "{\"eventWrapper\":{\"user\":{\"id\":\"agent\"}}}")
        await { koin.get<ChatDatastore>().agentTyping }

        val chatState = koin.get<ChatState>()
        // An end by the agent arrives before any agent has joined, and is recorded as
        // STALE_UNASSIGNED.
        backend.endChat(chatId, ChatState.EndReason.ENDED_BY_AGENT)
        await { chatState.updates.value.endReason == ChatState.EndReason.STALE_UNASSIGNED }
        backend.agentJoins(chatId, UserApi("agent", "Ana"))
        await { chatState.isActive() }
        // The agent leaving the presence channel makes the chat inactive and adds a "has
        // disconnected" event.
        agentClient.value.disconnect()
        await { !chatState.isActive() && koin.get<ChatEventDao>().events(chatId).any { it.body.startsWith("Ana has disconnected") } }
        backend.agentJoins(chatId, UserApi("agent", "Ana"))
        await { chatState.isActive() }
        // With an agent assigned, the same end keeps ENDED_BY_AGENT.
        backend.endChat(chatId, ChatState.EndReason.ENDED_BY_AGENT)
        await { chatState.updates.value.endReason == ChatState.EndReason.ENDED_BY_AGENT }

        // Stopping the screen disconnects the Pusher client, and the presence channels are no
        // longer ready.
        chat.stop()
        await { koin.get<Pusher>().connection.state == ConnectionState.DISCONNECTED }
        assertFalse(pusher.isPresenceChannelsReady())
        // Sending typing while disconnected is expected to return without an exception.
        pusher.sendUserTyping(UserApi("customer", "Cy"), isTyping = false)
    }

    @Test
    fun `a refused subscription is authorised again at the next count check`() {
        // The backend refuses channel authorization, so the first subscription fails.
        backend.realtimeAuthAllowed = false
        val sync = koin.get<ChatEventSynchronizerService>()
        sync.start()
        await { koin.get<Pusher>().connection.state == ConnectionState.CONNECTED && backend.countRequests == 1 }
        // Gives 200 ms for any delayed subscription to show, before checking that none happened.
        Thread.sleep(200)
        assertFalse(pusher.isPresenceChannelsReady())
        backend.realtimeAuthAllowed = true
        // After authorization is allowed, a new start makes a new count check, which subscribes
        // again.
        sync.start()
        await { pusher.isPresenceChannelsReady() }
    }

    @Test
    fun `the count checker polls until stopped, and stops itself when the chat is gone`() {
        // The checker polls every 20 ms through the use case, built from four Koin dependencies.
        val checks = MessageCountCheckerUseCase(koin.get(), koin.get(), koin.get(), koin.get())
        val checker = MessageCountChecker(checks, ChatErrorHandler(), waitPeriodInMilli = 20)
        var refreshes = 0
        // The event exists only on the backend, so it can reach the local store only through
        // polling.
        backend.chats[chatId]!! += ChatEventDao.EventFull("e1", chatId, "message", "Missed while away")
        checker.start { refreshes++ }
        await { backend.countRequests >= 3 }
        assertEquals(listOf("e1"), koin.get<ChatEventDao>().events(chatId).map { it.id })
        checker.stop()
        val stoppedAt = backend.countRequests
        Thread.sleep(150)
        // After stop, at most one more request, already under way, may arrive, and the refresh
        // callback must have run at least twice.
        assertTrue("polled ${backend.countRequests} times after $stoppedAt, refreshed $refreshes times", backend.countRequests <= stoppedAt + 1 && refreshes >= 2)

        // Once the chat is removed, the next poll fails and the checker stops itself, so exactly
        // one more request arrives.
        backend.chats.remove(chatId)
        val before = backend.countRequests
        checker.start { }
        await { backend.countRequests > before }
        Thread.sleep(150)
        assertEquals(before + 1, backend.countRequests)
    }

    private companion object {
        const val AGENT = "{\"user_id\":\"agent\",\"user_info\":{}}"
    }
}
