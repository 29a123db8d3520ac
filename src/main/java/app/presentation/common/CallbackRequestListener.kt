/*
 * Adapts a Glide load to plain callbacks: onSuccess when the resource is ready, the optional
 * onError when loading fails.
 */
package app.presentation.common

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class CallbackRequestListener<T>(
    private val onSuccess: () -> Unit,
    private val onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
) : RequestListener<T> {

    /**
     * onStart runs once when the listener is built, not when Glide starts loading.
     */
    init {
        onStart?.invoke()
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
        onError?.invoke()
        // Returning false lets Glide go on with its normal handling of the target in both cases.
        return false
    }

    override fun onResourceReady(
        resource: T,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        onSuccess()
        return false
    }
}
