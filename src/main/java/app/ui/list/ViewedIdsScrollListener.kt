/*
 * Reports item ids as rows scroll into view, each id at most once. Each scroll walks the visible
 * positions and skips unset positions, the final row, ignored positions and blank ids. New ids go
 * to onItemVisible.
 */
package app.ui.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the id of each item that becomes visible while scrolling, once per id
 */
abstract class ViewedIdsScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener(), VisibleItemListener {

    /**
     * Never cleared here, so an id stays reported for the life of this listener.
     */
    private val seenIds = mutableSetOf<String>()

    abstract fun isIgnored(position: Int): Boolean
    abstract fun getIdAt(position: Int): String

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        if (layoutManager.itemCount == 0) {
            // Ignore when nothing is showing
            return
        }

        val firstIndex = layoutManager.findFirstVisibleItemPosition()
        val lastIndex = layoutManager.findLastVisibleItemPosition()

        // The last item is skipped
        val total = layoutManager.itemCount - 1
        for (index in firstIndex..lastIndex) {
            if (index == RecyclerView.NO_POSITION) {
                continue
            }
            // With 10 items, total is 9, so position 9 never reports.
            if (index >= total) {
                continue
            }
            if (isIgnored(index)) {
                continue
            }
            val id = getIdAt(index)
            // add returns false for an id already seen, so repeats never reach onItemVisible.
            if (id.isNotBlank() && seenIds.add(id)) {
                onItemVisible(index, id)
            }
        }
    }
}
