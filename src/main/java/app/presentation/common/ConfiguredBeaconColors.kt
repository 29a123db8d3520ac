/*
 * Derives the theme colours from one brand colour: the configured colour when the config is valid,
 * else a default resource. setPrimaryColor recomputes the primary, a darker shade and a
 * contrasting toolbar text colour together, so the three always match.
 */
package app.presentation.common

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.ui.extensions.isLightColor
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import com.melvinia.beacon.ui.R
import store.DataStore
import kotlin.math.max

internal class ConfiguredBeaconColors(
    context: Context,
    datastore: DataStore
) : InputColors {
    /**
     * Both text colours are resolved once, at construction.
     */
    private val darkTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_dark)
    private val lightTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_light)

    override var primaryColor: Int = 0
        private set

    override var primaryDarkColor: Int = 0
        private set

    override var toolbarTextColor: Int = 0
        private set

    init {
        val config = datastore.beaconConfig

        val colorPrimary = if (config.isValid()) {
            config.display.color.parseColor()
        } else {
            ContextCompat.getColor(context, R.color.hs_beacon_default_color_primary)
        }

        setPrimaryColor(colorPrimary)
    }

    /**
     * Light colours get the dark text colour and dark colours the light one.
     */
    private fun chooseTextColor(color: Int): Int {
        return if (color.isLightColor()) {
            darkTextColor
        } else {
            lightTextColor
        }
    }

    /**
     * Each RGB channel drops by factor, floored at 0, and alpha is kept. With the default of 30,
     * (255, 100, 20, 200) as ARGB becomes (255, 70, 0, 170).
     */
    private fun darken(color: Int, factor: Int = 30): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val alpha = Color.alpha(color)

        val darkerRed = max(red - factor, 0)
        val darkerGreen = max(green - factor, 0)
        val darkerBlue = max(blue - factor, 0)

        return Color.argb(alpha, darkerRed, darkerGreen, darkerBlue)
    }

    override fun setPrimaryColor(color: Int) {
        primaryColor = color
        primaryDarkColor = darken(color)
        toolbarTextColor = chooseTextColor(primaryColor)
    }
}
