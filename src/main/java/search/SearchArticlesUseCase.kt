/*
 * Each search call fetches one page from the API and wraps it as Results, with the query echoed
 * back.
 */
package search

import com.melvinia.beacon.internal.data.remote.BeaconApi
import store.DataStore

/**
 * Searches the beacon's docs, a page at a time.
 */
class SearchArticlesUseCase internal constructor(private val api: BeaconApi, private val datastore: DataStore) {
    /**
     * Pages start at 1; API errors are not caught here and reach the caller.
     */
    suspend fun search(query: String, page: Int = 1): SearchResult {
        val response = api.search(datastore.beaconId, query, page)
        return SearchResult.Results(query, response.articles, response.page, response.hasMorePages)
    }
}
