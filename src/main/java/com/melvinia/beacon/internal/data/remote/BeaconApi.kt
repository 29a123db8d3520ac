/*
 * Retrofit declaration of the backend calls, all under v1/beacons/{beaconId}. Every method except
 * realtimeAuth suspends and returns the parsed body, and Retrofit throws HttpException on a
 * non-2xx status; ChatErrorHandler treats 404 and 410 from these calls as a missing chat.
 * realtimeAuth returns a Call instead, so PusherAuthorizer can run it synchronously inside the
 * realtime client's authoriser callback. The data classes that follow are the request and response
 * bodies.
 */
package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import model.Attachment
import okhttp3.MultipartBody
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SDK's backend.
 */
interface BeaconApi {

    @GET("v1/beacons/{beaconId}")
    suspend fun beacon(@Path("beaconId") beaconId: String): BeaconResponse

    @GET("v1/beacons/{beaconId}/suggestions")
    suspend fun suggestions(@Path("beaconId") beaconId: String): List<ArticleUI>

    /**
     * page selects one page of results; hasMorePages in SearchResponse says whether another
     * request would return more.
     */
    @GET("v1/beacons/{beaconId}/docs/search")
    suspend fun search(@Path("beaconId") beaconId: String, @Query("query") query: String, @Query("page") page: Int): SearchResponse

    @GET("v1/beacons/{beaconId}/chat/availability")
    suspend fun chatAvailability(@Path("beaconId") beaconId: String): ChatAvailabilityResponse

    /**
     * Sends a single file as one multipart part and returns the Attachment that the backend gives
     * back.
     */
    @Multipart
    @POST("v1/beacons/{beaconId}/attachments")
    suspend fun uploadAttachment(@Path("beaconId") beaconId: String, @Part file: MultipartBody.Part): Attachment

    /**
     * Starts a conversation; the id in the response is what sendReply later takes as
     * conversationId.
     */
    @POST("v1/beacons/{beaconId}/conversations")
    suspend fun sendMessage(@Path("beaconId") beaconId: String, @Body conversation: ConversationRequest): ConversationResponse

    @POST("v1/beacons/{beaconId}/conversations/{conversationId}/replies")
    suspend fun sendReply(@Path("beaconId") beaconId: String, @Path("conversationId") conversationId: String, @Body reply: ReplyRequest): ConversationResponse

    /**
     * Gives the presence and private channel names used to subscribe to the chat's realtime
     * events.
     */
    @GET("v1/beacons/{beaconId}/chats/{chatId}/envelope")
    suspend fun chatEnvelope(@Path("beaconId") beaconId: String, @Path("chatId") chatId: String): ChatEnvelope

    /**
     * Events arrive in the same EventFull shape the local ChatEventDao stores, so they can be
     * inserted as received.
     */
    @GET("v1/beacons/{beaconId}/chats/{chatId}/events")
    suspend fun chatEvents(@Path("beaconId") beaconId: String, @Path("chatId") chatId: String): List<ChatEventDao.EventFull>

    /**
     * Fetches one event, as named by the eventId of an AddMessage or UpdateMessage realtime event.
     */
    @GET("v1/beacons/{beaconId}/chats/{chatId}/events/{eventId}")
    suspend fun chatEvent(@Path("beaconId") beaconId: String, @Path("chatId") chatId: String, @Path("eventId") eventId: String): ChatEventDao.EventFull

    @GET("v1/beacons/{beaconId}/chats/{chatId}/count")
    suspend fun chatEventCount(@Path("beaconId") beaconId: String, @Path("chatId") chatId: String): ChatEventCount

    /**
     * Signs a subscription to one of the chat's realtime channels; the body is the realtime
     * service's auth JSON as is.
     */
    @FormUrlEncoded
    @POST("v1/beacons/{beaconId}/chats/{chatId}/realtime/auth")
    fun realtimeAuth(
        @Path("beaconId") beaconId: String,
        @Path("chatId") chatId: String,
        @Field("channel_name") channelName: String,
        @Field("socket_id") socketId: String
    ): Call<ResponseBody>
}

/**
 * agents has an empty-list default.
 */
data class BeaconResponse(val config: BeaconConfigApi, val agents: List<BeaconAgent> = emptyList())

data class SearchResponse(val articles: List<ArticleUI>, val page: Int, val hasMorePages: Boolean)

data class ChatAvailabilityResponse(val available: Boolean)

data class ConversationRequest(
    val name: String,
    val email: String,
    val subject: String,
    val message: String,
    val customFields: Map<String, String>,
    val attachments: List<String>
)

data class ReplyRequest(val message: String, val attachments: List<String>)

data class ConversationResponse(val id: String)

/**
 * The number of events the backend holds for a chat, comparable with ChatEventDao.count.
 */
data class ChatEventCount(val count: Int)
