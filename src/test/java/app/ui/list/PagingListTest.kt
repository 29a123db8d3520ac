/*
 * Tests FooterPagingAdapter, which adds one loading or footer row after its items, and two scroll
 * listeners on a real RecyclerView. list() builds a RecyclerView sized 100×1000 px with rows 100
 * px tall, so ten rows fill the screen. scrollBy then moves the list, and the tests assert what
 * the listeners have reported.
 */
package app.ui.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PagingListTest {

    private val context = RuntimeEnvironment.getApplication()

    private class Row(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds a fixed number of 100×100 px rows that bind nothing.
     */
    private class Rows(private val count: Int) : RecyclerView.Adapter<Row>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) })
        override fun onBindViewHolder(holder: Row, position: Int) = Unit
    }

    private fun list(count: Int): RecyclerView {
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = Rows(count)
        // Measuring and laying out places the rows; scrollBy can only move a list that has been
        // laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 100, 1000)
        return recycler
    }

    /**
     * The footer layout can be swapped, for example for NO_FOOTER, to test the case with no
     * footer.
     */
    private class Strings(private val footer: Int = R.layout.hs_beacon_item_list_loading_more) : FooterPagingAdapter<String>(object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }) {
        override fun getFooterLayout() = footer
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) = object : ItemViewHolder<String>(View(parent.context)) {
            override fun bind(item: String, itemClick: (String) -> Unit) = Unit
        }
    }

    @Test
    fun `the paging adapter adds one loading or footer row after the items`() {
        val adapter = Strings().apply { submitList(listOf("a", "b")) }
        adapter.showLoadingMore()
        // Two items plus the loading row; that row's type is the loading layout id.
        assertEquals(3, adapter.itemCount)
        assertEquals(adapter.getLoadingLayout(), adapter.getItemViewType(2))
        val parent = FrameLayout(context)
        // The loading row can be created and bound.
        val loading = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))
        adapter.onBindViewHolder(loading, 2)
        // Item rows share one view type, which differs from the layout ids used for the extra row.
        assertEquals(listOf(-200, -200), (0..1).map(adapter::getItemViewType))
        // showFooter swaps the loading row for the footer, so the count stays 3; without it the
        // extra row goes away.
        adapter.hideLoadingMore(showFooter = true)
        assertEquals(3, adapter.itemCount)
        assertEquals(adapter.getFooterLayout(), adapter.getItemViewType(2))
        adapter.hideLoadingMore()
        assertEquals(2, adapter.itemCount)
        adapter.showLoadingMore()
        // reset drops the items and the extra row.
        adapter.reset()
        assertEquals(0, adapter.itemCount)

        val noFooter = Strings(FooterPagingAdapter.NO_FOOTER).apply { submitList(listOf("a")) }
        noFooter.showLoadingMore()
        // With NO_FOOTER, asking for the footer adds no row, so only the one item remains.
        noFooter.hideLoadingMore(showFooter = true)
        assertEquals(1, noFooter.itemCount)
    }

    @Test
    fun `the endless listener asks once near the end until it is reset`() {
        val pages = mutableListOf<Pair<Int, Int>>()
        val recyclerList = list(20)
        val listener = object : EndlessScrollListener(recyclerList.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) { pages += page to totalItemsCount }
        }
        recyclerList.addOnScrollListener(listener)
        // After 300 px, rows 3–12 of 20 are on screen, which is not near enough to the end.
        recyclerList.scrollBy(0, 300)
        assertEquals(emptyList<Pair<Int, Int>>(), pages)
        // The list can scroll at most 2000 − 1000 = 1000 px, so this reaches the end. The load is
        // asked for once, as page 2 with 20 items, and the step back of 100 px does not ask again.
        recyclerList.scrollBy(0, 1000)
        recyclerList.scrollBy(0, -100)
        assertEquals(listOf(2 to 20), pages)
        // reset lets the next scroll ask again, with the same page and count.
        listener.reset()
        recyclerList.scrollBy(0, 100)
        assertEquals(listOf(2 to 20, 2 to 20), pages)
    }

    @Test
    fun `viewed ids are reported once each and the last row never`() {
        val seen = mutableListOf<String>()
        val recycler = list(12)
        recycler.addOnScrollListener(object : ViewedIdsScrollListener(recycler.layoutManager as LinearLayoutManager) {
            override fun isIgnored(position: Int) = position == 3
            // Ids are made from the position, so id3 would identify row 3 if it were not ignored.
            override fun getIdAt(position: Int) = "id$position"
            override fun onItemVisible(position: Int, id: String) { seen += id }
        })
        // Twelve rows allow at most 200 px of scroll, so 500 is clamped. Rows 0–10 are reported
        // once each, except the ignored row 3. Row 11, the last, is never reported, and scrolling
        // back reports nothing twice.
        recycler.scrollBy(0, 1)
        recycler.scrollBy(0, 500)
        recycler.scrollBy(0, -500)
        assertEquals((0..10).filter { it != 3 }.map { "id$it" }, seen)
    }
}
