package search

/**
 * The state of the docs search on the home screen.
 */
sealed class SearchResult {
    object Idle : SearchResult()
    object Cleared : SearchResult()
    object LoadingNextPage : SearchResult()
    object LoadingNextPageForTerm : SearchResult()
    data class Searching(val query: String) : SearchResult()
    data class SearchingTerm(val term: String) : SearchResult()
}
