package app.presentation.common

/**
 * Opens links that lead out of the beacon.
 */
internal class ExternalLinkHandler(private val customTabsLauncher: CustomTabsLauncher) {
    fun open(url: String) = customTabsLauncher.openUrl(url)
}
