package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import retrofit2.http.GET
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

    @GET("v1/beacons/{beaconId}/docs/search")
    suspend fun search(@Path("beaconId") beaconId: String, @Query("query") query: String, @Query("page") page: Int): SearchResponse

    @GET("v1/beacons/{beaconId}/chat/availability")
    suspend fun chatAvailability(@Path("beaconId") beaconId: String): ChatAvailabilityResponse
}

data class BeaconResponse(val config: BeaconConfigApi, val agents: List<BeaconAgent> = emptyList())

data class SearchResponse(val articles: List<ArticleUI>, val page: Int, val hasMorePages: Boolean)

data class ChatAvailabilityResponse(val available: Boolean)
