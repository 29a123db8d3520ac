/*
 * An article's id, title and URL.
 */
package com.melvinia.beacon.internal.domain.model

data class ArticleUI(val id: String, val title: String, val url: String)
