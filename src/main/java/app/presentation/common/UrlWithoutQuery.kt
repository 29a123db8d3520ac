/*
 * A Glide URL cached by the part before its first '?', so query variants share a cache entry.
 */
package app.presentation.common

import com.bumptech.glide.load.model.GlideUrl

internal class UrlWithoutQuery(url: String) : GlideUrl(url) {

  override fun getCacheKey(): String = this.toStringUrl().let {
    if (it.contains("?")) {
      it.substring(0, it.indexOf("?"))
    } else {
      it
    }
  }
}
