/*
 * Applies an InputColors pair to widgets: backgroundColor fills or tints surfaces, and textColor
 * colors the text, icons and indicators drawn on them. Buttons get state lists, so disabled
 * buttons switch to fixed disabled resource colors. Tab and accent text reuse textColor at partial
 * alpha.
 */
package app.ui.extensions

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.presentation.common.InputColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.ui.R

internal fun View.applyViewBackground(beaconColors: InputColors) {
    setBackgroundColor(beaconColors.backgroundColor)
}

internal fun ViewGroup.applyViewGroupBackground(beaconColors: InputColors) {
    setBackgroundColor(beaconColors.backgroundColor)
}

internal fun Button.applyButtonColors(beaconColors: InputColors) {
    // The enabled state is listed first because a ColorStateList picks the first matching state
    // set. The entry -state_enabled matches a disabled button.
    val textColor = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(
            beaconColors.textColor,
            ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_text)
        )
    )
    setTextColor(textColor)

    val backgroundColor = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(
            beaconColors.backgroundColor,
            ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)
        )
    )
    // Tints the existing background drawable, with the same enabled and disabled split as the
    // text.
    backgroundTintList = backgroundColor

    if (this is MaterialButton) {
        // Only MaterialButton has an icon tint. Its icon follows the enabled text color in every
        // state.
        iconTint = ColorStateList.valueOf(beaconColors.textColor)
    }
}

@SuppressLint("RestrictedApi")
internal fun ImageView.applyImageTint(
    beaconColors: InputColors,
    luminanceAware: Boolean = false
) {
    // In luminance-aware mode the icon is drawn in textColor on a background tinted to
    // backgroundColor. Otherwise the icon itself takes backgroundColor.
    if (luminanceAware) {
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(beaconColors.textColor)
        )
        background.tintDrawable(beaconColors.backgroundColor)
    } else {
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(beaconColors.backgroundColor)
        )
    }
}

internal fun ProgressBar.applyProgressTint(beaconColors: InputColors) {
    indeterminateTintList = ColorStateList.valueOf(beaconColors.backgroundColor)
}

internal fun TextView.applyTextColor(beaconColors: InputColors) {
    setTextColor(beaconColors.textColor)
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal fun RecyclerView.applyEdgeEffectColor(beaconColors: InputColors) {
    // Every edge effect, for any scroll direction, glows in backgroundColor. EdgeEffect color
    // setting exists from API 21 onward.
    edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(
            view: RecyclerView,
            direction: Int
        ): EdgeEffect {
            return EdgeEffect(view.context).apply {
                color = beaconColors.backgroundColor
            }
        }
    }
}

internal fun TabLayout.applyTabColors(beaconColors: InputColors) {
    setSelectedTabIndicatorColor(beaconColors.textColor)

    setBackgroundColor(beaconColors.backgroundColor)

    // Alpha 180 of 255, about 71%, dims the unselected tab labels, while the selected tab keeps
    // full textColor.
    val textColor = ColorUtils.setAlphaComponent(beaconColors.textColor, 180)
    setTabTextColors(textColor, beaconColors.textColor)
}

internal fun TextView.applyTextAccentColor(beaconColors: InputColors) {
    // Uses the same 180/255 alpha as unselected tabs, giving a secondary shade of textColor.
    setTextColor(ColorUtils.setAlphaComponent(beaconColors.textColor, 180))
}
