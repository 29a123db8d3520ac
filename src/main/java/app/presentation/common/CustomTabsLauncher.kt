/*
 * Builds one Custom Tabs intent at construction, with the toolbar in the primary colour, and
 * reuses it for every URL. A later setPrimaryColor does not change the built intent.
 */
package app.presentation.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

internal class CustomTabsLauncher(
    private val context: Context,
    private val beaconColors: InputColors
) {

    private var customTabsIntent: CustomTabsIntent = buildCustomTabsIntent()

    private fun buildCustomTabsIntent(): CustomTabsIntent {
        val tabColor = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(beaconColors.primaryColor)
            .build()

        val intent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(tabColor)
            .build()

        intent.intent.apply {
            // Needed because the stored context may not be an activity, and starting an activity
            // from another context requires a new task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The referrer tells the browser which app opened the page.
                val referrer = Uri.parse("android-app://${context.packageName}")
                putExtra(Intent.EXTRA_REFERRER, referrer)
            }
        }

        return intent
    }

    fun openUrl(url: String) {
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
}
