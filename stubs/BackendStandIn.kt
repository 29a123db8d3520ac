// A stand-in for the SDK's backend API, used by the tests and the example: a small HTTP server on
// loopback (okhttp's MockWebServer) that answers the endpoints the SDK calls, each computed from
// the stand-in's own state. It is not the real service.
package stubs

import app.beacon.datastore.JsonConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.data.remote.BeaconResponse
import com.melvinia.beacon.internal.data.remote.ChatAvailabilityResponse
import com.melvinia.beacon.internal.data.remote.ConversationRequest
import com.melvinia.beacon.internal.data.remote.ConversationResponse
import com.melvinia.beacon.internal.data.remote.ReplyRequest
import com.melvinia.beacon.internal.data.remote.SearchResponse
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import java.io.Closeable
import model.Attachment
import java.net.InetAddress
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
            else -> if (path.size == 6 && path[3] == "conversations" && path[5] == "replies") {
                conversations[path[4]]?.let {
                    it.replies += read(ReplyRequest::class.java, request)
                    json(ConversationResponse::class.java, ConversationResponse(path[4]))
                } ?: status(404)
            } else {
                status(404)
            }
        }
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

    override fun close() = server.shutdown()
}
