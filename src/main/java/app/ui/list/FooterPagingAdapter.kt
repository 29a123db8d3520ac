package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.presentation.common.InputColors
import app.ui.extensions.applyProgressTint
import com.melvinia.beacon.ui.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Abstract base ListAdapter that supports dynamic footer and loading items.
 *
 * Inheriting classes want to implement, esp.:
 *
 * [getItemType]: indicates what subclass-specific type each position in the list is
 * [getFooterLayout] the layout id of the footer (defaults to [NO_FOOTER], i.e. no footer)
 * [createItemViewHolder]: creates the viewholders of the  items (i.e. 0..N).
 *
 */
abstract class FooterPagingAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val itemClick: (T) -> Unit = { }
) : ListAdapter<T, ViewHolder>(diffCallback), KoinComponent {
    // Each flag adds one row after the data rows, so both feed getItemCount and getLastPosition.
    private var loadingMore = false
    private var footerVisible = false
    private val beaconColors: InputColors by inject()

    // Returns null rather than throwing for an index past the data rows, such as the loading or
    // footer row at currentList.size.
    fun getItemOrNull(position: Int) = if (position < 0 || position >= currentList.size) {
        null // Avoid throwing an exception if list is empty
    } else {
        currentList[position]
    }

    /**
     * Create a [ItemViewHolder] depending on the item viewType that is implemented by subclasses.
     *
     * An example implementation for a list of articles is:
     *
     * ```
     * // Call hideLoadingMore(true) to show, after your dataset at the last position, a footer bound with FooterViewHolder
     * class ArticlesAdapter(diffCallback: DiffUtil.ItemCallback<Article>) :
     *  FooterPagingAdapter<Article>(diffCallback) {
     *      // Override `getFooterLayout` for the footer to have its own custom layout ID. Without it no footer is shown.
     *      override fun getFooterLayout(): Int {
     *          return R.layout.your_custom_footer_layout
     *      }
     *
     *      override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Article> {
     *        val v = LayoutInflater.from(parent.context).inflate(
     *           R.layout.hs_beacon_view_article_list_item,
     *           parent,
     *           false
     *       )
     *       return ArticleViewHolder(v)
     * }
     *
     * class ArticleViewHolder(
     *        itemView: View
     *  ) : ItemViewHolder<Article>(itemView) {
     *        override fun bind(item: Article, itemClick: (Article) ->Unit) {
     *                itemView.setOnClickListener {
     *                   itemClick(item)
     *             }
     *       }
     *     }
     * }
     * ```
     *
     * @param [parent] the parent that the resultant view will be attached to.
     * This must be used as the parent on which onCreateViewHolder should inflate.
     *
     * @param [viewType] The view type of the viewholder to create.
     *
     * @return A new [ItemViewHolder] that holds a [View] of the given view type.
     */
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>

    // Only the last row can be the loading or footer row; the loading row wins when both flags are
    // set. The footer is skipped while getFooterLayout() is NO_FOOTER.
    override fun getItemViewType(position: Int): Int {
        val pos = getLastPosition()
        return if (loadingMore && position == pos) {
            getLoadingLayout()
        } else if (footerVisible && position == pos && getFooterLayout() != NO_FOOTER) {
            getFooterLayout()
        } else {
            // With no override every data row gets -200, which differs from NO_FOOTER and from the
            // layout ids used by the other two row types.
            getItemType(position)
        }
    }

    /**
     * @param [position] The position in the dataset.
     *
     * @return The view type of the item at position.
     * Note: you cannot use -100 in your own dataset, and is effectively uses a "reserved" number.
     */
    open fun getItemType(position: Int) = -200


    /**
     * Called when the user navigates to a new page and we show the loading animation on screen.
     */
    fun showLoadingMore() {
        // The flag is set before notifying so itemCount already counts the new row. With 10 items,
        // itemCount becomes 11 and row 10 is reported inserted.
        loadingMore = true
        notifyItemInserted(getLastPosition())
    }

    /**
     * Hides the loading item and either shows the footer in its place or removes the last item.
     *
     * @param [showFooter] Should the footer be shown in place of the loading item.
     */
    fun hideLoadingMore(showFooter: Boolean = false) {
        // Read before the flags change, so pos is the row being replaced or removed. With 10 items
        // plus the loader, pos is 10. Without a footer layout there is no footer to show.
        val pos = getLastPosition()
        if (showFooter && getFooterLayout() != NO_FOOTER) {
            footerVisible = true
            loadingMore = false
            // The footer takes the loading row's place, so the count is unchanged and the row is
            // only rebound.
            notifyItemChanged(pos)
        } else {
            footerVisible = false
            loadingMore = false
            // The extra row is dropped, so itemCount shrinks by one.
            notifyItemRemoved(pos)
        }
    }

    /**
     * Report to the adapter that a new page of results is available in order to append them to this adapter's data set.
     *
     * @param [moreResults] A new page of data to display.
     */
    fun appendResults(moreResults: List<T>) {
        // A fresh list is built because ListAdapter ignores a submit of the same list instance it
        // already holds.
        val newList = currentList.toMutableList().apply {
            addAll(moreResults)
        }
        submitList(newList)
    }

    /**
     * Clears the dataset and [ListAdapter] state and sets the parameters to their initial state.
     */
    open fun reset() {
        // Null clears the current list. The flags are cleared too, so no loading or footer row
        // outlives the data.
        submitList(null)
        footerVisible = false
        loadingMore = false
    }

    // For example, 10 items while loading gives 11. 10 items with the footer shown also gives 11.
    override fun getItemCount() =
        currentList.size + (if (loadingMore) 1 else 0) + (if (footerVisible) 1 else 0)

    // Row types are matched against the footer and loading layout ids, so data types must never
    // equal either. NO_FOOTER must also be avoided, or a data row would be cast to
    // FooterViewHolder.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            getFooterLayout() -> (holder as FooterViewHolder).bind()
            getLoadingLayout() -> (holder as LoadingViewHolder).bind()
            else -> (holder as ItemViewHolder<T>).bind(getItem(position), itemClick)
        }
    }


    // This counts the extra rows, so it is -1 for an empty adapter.
    private fun getLastPosition() = itemCount - 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The footer and loading view types are layout ids, so they can be inflated directly. Any
        // other value goes to the subclass.
        return when (viewType) {
            getFooterLayout() -> createFooterViewHolder(parent)
            getLoadingLayout() -> {
                val v = inflater.inflate(
                    viewType,
                    parent,
                    false
                )
                // The injected colors are passed in so the spinner can be tinted when bound.
                LoadingViewHolder(v, beaconColors)
            }
            else -> createItemViewHolder(parent, viewType)
        }
    }

    /**
     * @return The current list of data items, without the footer and loading items.
     */
    fun getItems(): List<T> = currentList

    /**
     *  ## Provides an ID in order to construct the view holder for the dynamic footer.
     *
     *  To make a custom footer view, subclass [FooterPagingAdapter.FooterViewHolder]. If your footer is like the
     *  basic implementation the `bind` method can be left empty:
     *
     *  ```
     *  override fun bind() {
     *     // no op.
     *  }
     *  ```
     *
     *  A fully custom implementation may include some parameters:
     *
     *  ```
     *  override fun bind() {
     *      val cta: TextView = view.findViewById(R.id.help_out_cta)
     *      val cancel: ImageView = view.findViewById(R.id.cancel)
     *      cta.setOnClickListener {
     *          // do some stuff on click
     *      }
     *      cancel.setOnClickListener {
     *          // do some stuff on anything that is here
     *      }
     *  }
     *  ```
     *
     * And specify the layout this way:
     *
     *  ```
     *  override fun getFooterLayout() = R.layout.my_awesome_layout
     *  ```
     *
     * Defaults to [NO_FOOTER], which means no footer is shown.
     *
     *  @return The ID of the layout of the desired footer
     */
    open fun getFooterLayout() = NO_FOOTER

    /**
     * Create a footer view holder to be reused as the look stays the same.
     * Call [hideLoadingMore] to control the visibility.
     */
    open fun createFooterViewHolder(parent: ViewGroup): FooterViewHolder {
        // This is only reached for the footer view type, which getItemViewType never returns while
        // the layout is NO_FOOTER.
        val v = LayoutInflater.from(parent.context).inflate(
            getFooterLayout(),
            parent,
            false
        )
        return FooterViewHolder(v)
    }

    /**
     *  ## Provides an ID in order to construct the view holder for the dynamic loading spinner.
     *
     * To use a custom loader, return a layout ID that contains a [ProgressBar] with id `R.id.beacon_list_loading`.
     *
     * Defaults to [R.layout.hs_beacon_item_list_loading_more] which shows an indeterminate spinner when [showLoadingMore]
     * is called.
     *
     *  @return The ID of the layout of the desired loading item
     */
    open fun getLoadingLayout() = R.layout.hs_beacon_item_list_loading_more

    /**
     * A basic view holder to represent the "loading" state in the list
     *
     * @property[view]  The dynamic Loading view.
     * @property[beaconColors] The [InputColors] to be applied to the dynamic Loading view.
     */
    class LoadingViewHolder(
        view: View,
        private val beaconColors: InputColors
    ) : ViewHolder(view) {
        /**
         * Every loading layout must contain a ProgressBar with this id, or creating the holder
         * fails.
         */
        private val progressBar: ProgressBar = view.findViewById(R.id.beacon_list_loading)

        /**
         * Applies the colors to the loader
         */
        fun bind() {
            // Set on each bind because the same holder may be reused with another layout's
            // defaults.
            progressBar.isIndeterminate = true
            progressBar.applyProgressTint(beaconColors)
        }
    }

    /**
     * Typed view holder for each type of item that represents core data.
     *
     * Implement this class to create the different data item types displayed in your list.
     *
     * @property[U] The type of data that the [FooterPagingAdapter] holds.
     */
    abstract class ItemViewHolder<U>(view: View) : ViewHolder(view) {
        /**
         * Binds data to this [android.view.View]
         *
         * @param [item] The data item for the current list item
         * @param [itemClick] A custom click listener for the viewholder for the particular data item
         */
        abstract fun bind(item: U, itemClick: (U) -> Unit)
    }

    /**
     * A basic view holder to represent the "footer" state presented in the list that uses class [FooterPagingAdapter]
     *
     * To create a different footer view, [FooterPagingAdapter.getFooterLayout] must be overridden and new [FooterViewHolder]
     * must be returned.
     *
     */
    open class FooterViewHolder(
        view: View
    ) : ViewHolder(view) {
        /**
         * Does nothing, override it to bind views in the footer.
         */
        open fun bind() { }
    }

    companion object {
        /**
         * A negative value cannot collide with a layout resource id, so it is usable as a "no
         * footer" marker.
         */
        internal const val NO_FOOTER = -100
    }
}
