package search

import com.melvinia.beacon.internal.domain.model.ArticleUI

/**
 * The state of the docs search on the home screen.
 */
sealed class SearchResult {
    object Idle : SearchResult()
    object Cleared : SearchResult()
    object LoadingNextPageForTerm : SearchResult()
    data class SearchingTerm(val term: String) : SearchResult()

    /**
     * A page of the articles that match [query]; none when nothing matched.
     */
    data class Results(val query: String, val articles: List<ArticleUI>, val page: Int, val hasMorePages: Boolean) : SearchResult()
}
