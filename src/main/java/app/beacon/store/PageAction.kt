/*
 * Page actions: load a numbered page, or reset paging.
 */
package app.beacon.store

import base.Action

sealed class PageAction : Action {
  class LoadPage(val page: Int) : PageAction()
  object Reset : PageAction()
}
