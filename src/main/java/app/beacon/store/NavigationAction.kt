/*
 * Lists navigation requests as actions: searching by query and page, opening the beacon, articles
 * or search, switching home tabs, going home and dismissing.
 */
package app.beacon.store

import base.Action
import home.HomeTab

sealed class NavigationAction : Action {
  data class DoSearch(val query: String, val page: Int) : NavigationAction()
  /**
   * Both fields have defaults, so GetBeacon() can be built with no arguments.
   */
  data class GetBeacon(
      val signature: String = "",
      val askTabSelectedOverride: Boolean = false
  ) : NavigationAction()

  object Home : NavigationAction()
  object Dismiss : NavigationAction()
  data class OpenArticle(val url: String) : NavigationAction()
  data class OpenArticleLink(val url: String) : NavigationAction()
  data class OpenToSearch(val signature: String, val searchTerm: String) : NavigationAction()
  data class TabChange(val homeTab: HomeTab) : NavigationAction()
  data class ArticlesClosed(val destinationHomeTab: HomeTab?) : NavigationAction()
}
