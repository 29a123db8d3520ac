package com.melvinia.beacon.model

import qb.g_2

/**
 * Every field defaults to null, so an entry missing any key still builds.
 */
data class SerializableSuggestedArticle(
    /**
     * The id of this article
     */
    @g_2(name = "id")
    val id: String? = null,
    /**
     * The url of the article
     */
    @g_2(name = "url")
    val url: String? = null,
    /**
     * The title of the article
     */
    @g_2(name = "title")
    val title: String? = null
)
