// A stand-in for the realtime service, used by the tests and the example: a WebSocket server on
// loopback (org.java-websocket) that speaks the part of the Pusher protocol the SDK's client uses.
// It establishes connections, subscribes with a signed auth, answers presence subscriptions with
// their members, relays client events to the channel's other members, and sends the events that
// the backend stand-in publishes. It is not the real service.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/**
 * Runs a loopback WebSocket server that gives each connection a random socket id, checks
 * HMAC-signed subscriptions and fans published and client events out to each channel's
 * subscribers.
 */
class RealtimeStandIn(private val key: String, private val secret: String) :
    WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    private val gson = Gson()
    private val started = CountDownLatch(1)
    private val socketIds = ConcurrentHashMap<WebSocket, String>()
    /** Each channel's subscribers, with their user id on presence channels. */
    private val channels = ConcurrentHashMap<String, MutableMap<WebSocket, String>>()

    val host: String = InetAddress.getLoopbackAddress().hostAddress

    init {
        isReuseAddr = true
        start()
        started.await()
    }

    override fun onStart() = started.countDown()

    fun subscribers(channel: String) = channels[channel]?.size ?: 0

    /**
     * The signature that lets a socket subscribe to a channel.
     */
    fun sign(socketId: String, channel: String, channelData: String?): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val signed = listOfNotNull(socketId, channel, channelData).joinToString(":")
        return key + ":" + mac.doFinal(signed.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Sends a server event to every subscriber of the channel.
     */
    fun publish(channel: String, event: String, data: String) {
        channels[channel]?.keys?.forEach { it.send(message(event, channel, data)) }
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val socketId = "${(1..999_999).random()}.${(1..999_999).random()}"
        socketIds[conn] = socketId
        conn.send(message("pusher:connection_established", null, gson.toJson(mapOf("socket_id" to socketId, "activity_timeout" to 120))))
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val message = gson.fromJson(text, JsonObject::class.java)
        val event = message["event"].asString
        when {
            event == "pusher:ping" -> conn.send(message("pusher:pong", null, "{}"))
            event == "pusher:subscribe" -> subscribe(conn, message["data"].asJsonObject)
            event == "pusher:unsubscribe" -> leave(conn, message["data"].asJsonObject["channel"].asString)
            // Relayed on any subscribed channel, unlike Pusher, which accepts client events only
            // on private and presence channels.
            event.startsWith("client-") -> {
                val channel = message["channel"].asString
                val sender = channels[channel]?.get(conn) ?: return
                val relayed = JsonObject().apply {
                    addProperty("event", event)
                    addProperty("channel", channel)
                    addProperty("data", message["data"].let { if (it.isJsonPrimitive) it.asString else it.toString() })
                    addProperty("user_id", sender)
                }.toString()
                channels[channel]?.keys?.filter { it != conn }?.forEach { it.send(relayed) }
            }
        }
    }

    private fun subscribe(conn: WebSocket, data: JsonObject) {
        val channel = data["channel"].asString
        val channelData = data["channel_data"]?.asString
        // Every channel needs a valid auth here, unlike Pusher, where public channels need none.
        if (data["auth"]?.asString != sign(socketIds.getValue(conn), channel, channelData)) {
            conn.send(message("pusher:subscription_error", channel, gson.toJson(mapOf("type" to "AuthError", "status" to 401))))
            return
        }
        val userId = channelData?.let { gson.fromJson(it, JsonObject::class.java)["user_id"].asString } ?: UUID.randomUUID().toString()
        val members = channels.getOrPut(channel) { ConcurrentHashMap() }
        // Sent on every channel type and per connection, unlike Pusher, which sends it only on
        // presence channels, once per user.
        members.keys.forEach { it.send(message("pusher_internal:member_added", channel, gson.toJson(mapOf("user_id" to userId, "user_info" to emptyMap<String, String>())))) }
        members[conn] = userId
        val presence = if (channelData == null) "{}" else gson.toJson(mapOf("presence" to mapOf(
            "ids" to members.values.distinct(),
            "hash" to members.values.associateWith { emptyMap<String, String>() },
            "count" to members.values.distinct().size
        )))
        conn.send(message("pusher_internal:subscription_succeeded", channel, presence))
    }

    private fun leave(conn: WebSocket, channel: String) {
        val userId = channels[channel]?.remove(conn) ?: return
        if (channel.startsWith("presence-")) publish(channel, "pusher_internal:member_removed", gson.toJson(mapOf("user_id" to userId)))
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        socketIds.remove(conn)
        channels.keys.forEach { leave(conn, it) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) = Unit

    private fun message(event: String, channel: String?, data: String) = JsonObject().apply {
        addProperty("event", event)
        channel?.let { addProperty("channel", it) }
        addProperty("data", data)
    }.toString()
}
