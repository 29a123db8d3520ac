/*
 * Collapse or expand the app bar, animating the change in both cases.
 */
package app.ui.extensions

import com.google.android.material.appbar.AppBarLayout

internal fun AppBarLayout.collapseAppBar() {
    setExpanded(false, true)
}

internal fun AppBarLayout.expandAppBar() {
    setExpanded(true, true)
}
