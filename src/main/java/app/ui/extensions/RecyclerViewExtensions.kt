/*
 * Smooth-scrolls a LinearLayoutManager list to item 0 when its layout is reversed, and otherwise
 * to the last item. Empty lists and other layout managers are left alone.
 */
package app.ui.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.scrollToEdge() {
    val layoutManager = (layoutManager as? LinearLayoutManager) ?: return

    val itemCount = layoutManager.itemCount
    if (itemCount > 0) {
        if (layoutManager.reverseLayout) {
            smoothScrollToPosition(0)
        } else {
            smoothScrollToPosition(itemCount - 1)
        }
    }
}
