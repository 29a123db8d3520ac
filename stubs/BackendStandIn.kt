// A stand-in for the SDK's backend API, used by the tests and the example: a small HTTP server on
// loopback (okhttp's MockWebServer) that answers the endpoints the SDK calls, each computed from
// the stand-in's own state. It is not the real service.
package stubs

import app.beacon.datastore.JsonConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealtimeEventPayload
import com.melvinia.beacon.internal.data.remote.BeaconResponse
import com.melvinia.beacon.internal.data.remote.ChatEventCount
import com.melvinia.beacon.internal.data.remote.ChatAvailabilityResponse
import com.melvinia.beacon.internal.data.remote.ConversationRequest
import com.melvinia.beacon.internal.data.remote.ConversationResponse
import com.melvinia.beacon.internal.data.remote.ReplyRequest
import com.melvinia.beacon.internal.data.remote.SearchResponse
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelope
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import java.io.Closeable
import model.Attachment
import java.net.InetAddress
import java.net.URLDecoder
import state.ChatState
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendStandIn(val beaconId: String = "beacon-1") : Closeable {

    /** The beacon's configuration; without one the beacon is unknown. */
    var config: BeaconConfigApi? = null
    var agents: List<BeaconAgent> = emptyList()
    var agentsOnline = false
    var articles: List<ArticleUI> = emptyList()
    var suggestions: List<ArticleUI> = emptyList()
    var pageSize = 2
    /** While false the docs search answers 503. */
    var searchAvailable = true

    /** What was uploaded: file name to content. */
    val attachments = mutableMapOf<String, String>()
    private var uploads = 0
    /** The conversations sent, by id, with the replies sent to each. */
    val conversations = mutableMapOf<String, Conversation>()

    data class Conversation(val request: ConversationRequest, val replies: MutableList<ReplyRequest> = mutableListOf())

    /** The chats, by id, with their events. */
    val chats = mutableMapOf<String, MutableList<ChatEventDao.EventFull>>()
    /** While false the realtime channels' subscriptions are refused. */
    var realtimeAuthAllowed = true
    /** How often the chat's event count was asked for. */
    @Volatile var countRequests = 0

    private val startedRealtime = lazy { RealtimeStandIn(REALTIME_KEY, REALTIME_SECRET) }
    /** The realtime service of this backend; it starts when first used. */
    val realtime by startedRealtime

    /**
     * A new event in a chat: kept, and announced on the chat's private channel.
     */
    fun addChatEvent(event: ChatEventDao.EventFull) {
        chats.getValue(event.chatId) += event
        publish(event.chatId, EventType.MESSAGE_ADDED, RealtimeEventPayload(eventId = event.id, chatId = event.chatId))
    }

    fun endChat(chatId: String, reason: ChatState.EndReason) = publish(chatId, EventType.CHAT_ENDED, RealtimeEventPayload(chatId = chatId, reason = reason))

    fun agentJoins(chatId: String, agent: UserApi) = publish(chatId, EventType.AGENT_JOINED, RealtimeEventPayload(chatId = chatId, agent = agent))

    private fun publish(chatId: String, event: EventType, payload: RealtimeEventPayload) {
        val channel = if (event == EventType.AGENT_JOINED) presence(chatId) else private(chatId)
        realtime.publish(channel, event.eventName, JsonConverter.jsonAdapter(RealtimeEventPayload::class.java).toJson(payload))
    }

    private fun presence(chatId: String) = "presence-chat-$chatId"
    private fun private(chatId: String) = "private-chat-$chatId"

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        start(InetAddress.getLoopbackAddress(), 0)
    }

    val url: String = server.url("/").toString()

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments
        if (path.size < 3 || path[0] != "v1" || path[1] != "beacons" || path[2] != beaconId) return status(404)
        return when (path.drop(3).joinToString("/")) {
            "" -> config?.let { json(BeaconResponse::class.java, BeaconResponse(it, agents)) } ?: status(404)
            "suggestions" -> MockResponse().setBody(JsonConverter.jsonAdapterWithArgs(List::class.java, ArticleUI::class.java).toJson(suggestions))
            "docs/search" -> if (searchAvailable) search(url.queryParameter("query").orEmpty(), url.queryParameter("page")!!.toInt()) else status(503)
            "chat/availability" -> json(ChatAvailabilityResponse::class.java, ChatAvailabilityResponse(agentsOnline))
            "attachments" -> upload(request.body.readUtf8())
            "conversations" -> {
                val id = "c${conversations.size + 1}"
                conversations[id] = Conversation(read(ConversationRequest::class.java, request))
                json(ConversationResponse::class.java, ConversationResponse(id))
            }
            else -> if (path.size >= 5 && path[3] == "chats") {
                chat(path[4], path.drop(5).joinToString("/"), request)
            } else if (path.size == 6 && path[3] == "conversations" && path[5] == "replies") {
                conversations[path[4]]?.let {
                    it.replies += read(ReplyRequest::class.java, request)
                    json(ConversationResponse::class.java, ConversationResponse(path[4]))
                } ?: status(404)
            } else {
                status(404)
            }
        }
    }

    private fun chat(chatId: String, path: String, request: RecordedRequest): MockResponse {
        if (path == "count") countRequests++
        val events = chats[chatId] ?: return status(404)
        return when {
            path == "envelope" -> json(ChatEnvelope::class.java, ChatEnvelope(presence(chatId), private(chatId)))
            path == "events" -> MockResponse().setBody(JsonConverter.jsonAdapterWithArgs(List::class.java, ChatEventDao.EventFull::class.java).toJson(events))
            path.startsWith("events/") -> events.find { it.id == path.substringAfter('/') }?.let { json(ChatEventDao.EventFull::class.java, it) } ?: status(404)
            path == "count" -> json(ChatEventCount::class.java, ChatEventCount(events.size))
            path == "realtime/auth" -> auth(chatId, request.body.readUtf8().split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") })
            else -> status(404)
        }
    }

    // Signs the customer into the chat's own channels only.
    private fun auth(chatId: String, form: Map<String, String>): MockResponse {
        val channel = form.getValue("channel_name")
        if (!realtimeAuthAllowed || channel !in setOf(presence(chatId), private(chatId))) return status(403)
        val channelData = if (channel.startsWith("presence-")) "{\"user_id\":\"customer\",\"user_info\":{}}" else null
        val auth = mapOf("auth" to realtime.sign(form.getValue("socket_id"), channel, channelData)) + listOfNotNull(channelData?.let { "channel_data" to it })
        return MockResponse().setBody(JsonConverter.jsonAdapterWithArgs(Map::class.java, String::class.java, String::class.java).toJson(auth))
    }

    // One file part: its name from the part's headers, its content after them.
    private fun upload(body: String): MockResponse {
        val name = Regex("filename=\"([^\"]+)\"").find(body)!!.groupValues[1]
        attachments[name] = body.substringAfter("\r\n\r\n").substringBeforeLast("\r\n--")
        return json(Attachment::class.java, Attachment("a${++uploads}", name))
    }

    private fun <T> read(type: Class<T>, request: RecordedRequest) = JsonConverter.jsonAdapter(type).fromJson(request.body.readUtf8())!!

    private fun search(query: String, page: Int): MockResponse {
        val matching = articles.filter { it.title.contains(query, ignoreCase = true) }
        val pageArticles = matching.drop((page - 1) * pageSize).take(pageSize)
        return json(SearchResponse::class.java, SearchResponse(pageArticles, page, matching.size > page * pageSize))
    }

    private fun <T> json(type: Class<T>, body: T) = MockResponse().setBody(JsonConverter.jsonAdapter(type).toJson(body))

    private fun status(code: Int) = MockResponse().setResponseCode(code)

    override fun close() {
        server.shutdown()
        if (startedRealtime.isInitialized()) realtime.stop()
    }

    companion object {
        const val REALTIME_KEY = "beacon-android"
        private const val REALTIME_SECRET = "stand-in-secret"
    }
}
