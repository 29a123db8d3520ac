package app.chat.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.pxToDp
import app.ui.extensions.setMargins
import kotlinx.android.extensions.LayoutContainer

/**
 * Base for chat rows. Both attachment holders call setupViewDependingOnPreviousMessage on every
 * bind, so a recycled row gets its bottom margin reset each time.
 */
internal abstract class ChatItemViewHolder<in T>(
    view: View
) : RecyclerView.ViewHolder(view), LayoutContainer {

    companion object {
        private val bottomPaddingDefault = 16.pxToDp()
        private val bottomPaddingCompact = 6.pxToDp()
    }

    /**
     * Applies the compact or the default margin to the container, depending on
     * whether the message follows the previous one
     *
     * You can optionally pass callbacks to apply custom logic depending on the state
     */
    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        compact: Boolean,
        onCompact: (() -> Unit)? = null,
        onDefault: (() -> Unit)? = null
    ) {
        // Both branches set the margin, so a recycled row never keeps the previous item's spacing.
        // The callback runs after the margin is applied.
        if (compact) {
            container.setMargins(bottomDp = bottomPaddingCompact)
            onCompact?.invoke()
        } else {
            container.setMargins(bottomDp = bottomPaddingDefault)
            onDefault?.invoke()
        }
    }

    abstract fun bind(event: T)
}
