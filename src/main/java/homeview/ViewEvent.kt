/*
 * One-time home screen effects: switch tab, open a URL, or signal that the configuration has
 * loaded.
 */
package homeview

import home.HomeTab
import mvi.Effect

sealed class ViewEvent : Effect {
    data class NavigateToTab(val tab: HomeTab) : ViewEvent()
    data class OpenUrl(val url: String) : ViewEvent()
    object ConfigLoaded : ViewEvent()
}
