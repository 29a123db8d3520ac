package com.melvinia.beacon.model

import com.squareup.moshi.Json

/**
 * Every field defaults to null, so an entry missing any key still builds.
 */
data class SerializableSuggestedArticle(
    /**
     * The id of this article
     */
    @Json(name = "id")
    val id: String? = null,
    /**
     * The url of the article
     */
    @Json(name = "url")
    val url: String? = null,
    /**
     * The title of the article
     */
    @Json(name = "title")
    val title: String? = null
)
