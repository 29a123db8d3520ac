/*
 * Tints every menu icon. Calling mutate first keeps other users of the same drawable untinted.
 */
package app.ui.extensions

import android.view.Menu
import androidx.annotation.ColorInt

internal fun Menu.tintMenuIcons(@ColorInt color: Int) {
    for (i in 0 until size()) {
        getItem(i).icon?.run {
            mutate()
            tintDrawable(color)
        }
    }
}
