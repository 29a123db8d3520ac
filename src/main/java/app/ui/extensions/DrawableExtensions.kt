/*
 * Tints a drawable in place by drawing the color over its non-transparent pixels with SRC_ATOP
 * blending.
 */
package app.ui.extensions

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

internal fun Drawable.tintDrawable(@ColorInt color: Int) {
    colorFilter =
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
}
