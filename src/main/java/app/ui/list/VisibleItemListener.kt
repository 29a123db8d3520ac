package app.ui.list

/**
 * A simple interface through which one can listen to the viewing of a single item.
 */
fun interface VisibleItemListener {
    /**
     * Receives the adapter position and the non-blank id of an item seen for the first time.
     */
    fun onItemVisible(position: Int, id: String)
}
