package app.ui.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener that requests the next page when the end of the list comes near.
 */
abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {
    // The minimum amount of items to have below your current scroll position before loading more.
    private val visibleThreshold = 3

    // The current offset index of data you have loaded; the first page is shown before any scroll
    private var currentPage = 1

    // The total number of items before we loaded new pages
    private var previousTotal = 0

    // True if we are still waiting for the last set of data to load.
    private var loading = false

    // True if we should listen to scroll events
    private var listening = true

    // whether at least one more page can load
    private var moreEnabled = true

    // Sets the starting page index
    private val startPage = 1

    /**
     * Stops listening to scroll events and disables loading more pages
     */
    fun disable() {
        // Clearing loading as well means a later reset starts from a clean state.
        listening = false
        loading = false
        moreEnabled = false
    }

    /**
     * Call this once a requested page has arrived so the next scroll near the end can ask again.
     */
    fun resetLoading() {
        loading = false
    }

    /**
     * if we are listening, more pages can load and nothing is loading,
     * and the layout manager's position plus the visible threshold is greater than
     * its item count while the adapter holds more items than the threshold,
     *
     * increment the page and call load more.
     */
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        if (listening && moreEnabled) {
            if (!loading) {
                // If no adapter is attached, nothing is requested.
                val totalItemsCount = view.adapter?.itemCount ?: return
                val layoutItemCount = layoutManager.itemCount

                // Fires when the last completely visible position plus 3 exceeds the layout
                // manager's count. With 20 items that means a position above 17. Lists of 3 or
                // fewer items never request more.
                if (layoutManager.findLastCompletelyVisibleItemPosition() + visibleThreshold > layoutItemCount
                    && totalItemsCount > visibleThreshold) {
                    // Increment current page
                    currentPage++
                    // And then load more items
                    onLoadMore(currentPage, layoutItemCount, view)

                    // Blocks further requests until resetLoading, reset or disable clears it.
                    loading = true
                }
            }
        }
    }

    /**
     * Resets to the starting page and enables listening again
     */
    fun reset() {
        // After reset the first request carries page 2, as it does before any reset.
        currentPage = startPage
        previousTotal = 0
        listening = true
        loading = false
        moreEnabled = true
    }

    /**
     * This happens any time an endless scroll occurs
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    /**
     * We can disable more calls to this listener i.e. if there are no more items to load!
     */
    fun setMoreEnabled(enabled: Boolean) {
        // While false, scrolling never requests a page, but listening stays on.
        moreEnabled = enabled
    }
}
