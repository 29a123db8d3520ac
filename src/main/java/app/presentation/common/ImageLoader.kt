package app.presentation.common

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

internal class ImageLoader(private val imageView: ImageView) {
  private val requestOptions = RequestOptions().centerCrop()
    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))

  companion object {
    /**
     * Blocking call to load an image from a URL.
     */
    fun fetchBitmap(context: Context, url: String): Bitmap? = if (!url.isBlank()) {
      try {
        Glide.with(context)
          .asBitmap()
          .load(url)
          .circleCrop()
          .submit()
          .get()
      } catch (error: Throwable) {
        Timber.e(error, "Error downloading image with url: $url")
        null
      }
    } else {
      null
    }
  }

  /**
   * Loads an image from a URI into it's [ImageView].
   */
  fun loadUri(uri: Uri, onSuccess: () -> Unit) {
    Glide.with(imageView.context)
      .asBitmap()
      .load(uri)
      .apply(requestOptions)
      .listener(CallbackRequestListener(onSuccess))
      .into(imageView)
  }

  /**
   * Loads an image from a String URL into it's [ImageView].
   *
   * If any errors happen, [onError] will be run.
   */
  fun loadUrl(url: String, onSuccess: () -> Unit, onError: (() -> Unit)? = null, onStart: (() -> Unit)? = null) {
    if (url.isBlank()) {
      onError?.invoke()
      return
    }

    Glide.with(imageView.context)
      .asBitmap()
      .load(UrlWithoutQuery(url))
      .apply(requestOptions)
      .listener(CallbackRequestListener(onSuccess, onError, onStart))
      .into(imageView)
  }

  /**
   * Loads an image from a URI into it's [ImageView].
   */
  fun loadUriDirect(uri: Uri, onSuccess: () -> Unit) {
    // This is the same as loadUri, but without the asBitmap() step.
    Glide.with(imageView.context)
      .load(uri)
      .apply(requestOptions)
      .listener(CallbackRequestListener(onSuccess))
      .into(imageView)
  }

  /**
   * Loads an image from a String URL into it's [ImageView].
   *
   * If any errors happen, [onError] will be run.
   */
  fun loadUrlDirect(url: String, onSuccess: () -> Unit, onError: (() -> Unit)? = null, onStart: (() -> Unit)? = null) {
    if (url.isBlank()) {
      onError?.invoke()
      return
    }

    Glide.with(imageView.context)
      .load(UrlWithoutQuery(url))
      .apply(requestOptions)
      .listener(CallbackRequestListener(onSuccess, onError, onStart))
      .into(imageView)
  }
}
