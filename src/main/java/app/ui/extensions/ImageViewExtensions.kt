/*
 * ImageView helpers for tinted and animated vector drawables and for loading a circle-cropped
 * remote image. A looping animation keeps restarting itself from its end callback until
 * clearImageDrawable removes the callbacks and stops it, so the two calls are meant to be paired.
 */
package app.ui.extensions

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvinia.beacon.ui.R

@SuppressLint("RestrictedApi")
internal fun ImageView.setTintedDrawable(
    @DrawableRes drawableRes: Int,
    @ColorInt tintColor: Int
) {
    // A drawable that fails to resolve leaves the current image unchanged.
    AppCompatResources.getDrawable(context, drawableRes)?.run {
        tintDrawable(tintColor)
        setImageDrawable(this)
    }
}

@SuppressLint("RestrictedApi")
internal fun ImageView.setAnimatedVectorDrawable(avdResId: Int, loopAnimation: Boolean) {
    // Looping restarts the animation from its end callback.
    val vectorDrawableCompat =
        AnimatedVectorDrawableCompat.create(context, avdResId)?.apply {
            if (loopAnimation) {
                registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        // The restart is posted to the view's queue rather than called inside the
                        // end callback.
                        post { start() }
                    }
                })
            }
        }

    setImageDrawable(vectorDrawableCompat)
    // If create returned null, the image is cleared and nothing is started.
    vectorDrawableCompat?.start()
}

@SuppressLint("CheckResult")
internal fun ImageView.loadImageUrl(
    imageUrl: String,
    target: com.bumptech.glide.request.target.Target<Drawable>
) {
    // Shows the white color placeholder while loading, skips the transition, crops the result to a
    // circle and delivers it to the given target rather than to this view directly.
    Glide.with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .dontAnimate()
        .apply(RequestOptions().circleCrop())
        .into(target)
}

internal fun ImageView.clearImageDrawable(shouldHide: Boolean) {
    (drawable as? AnimatedVectorDrawableCompat)?.run {
        setCallback(null)
        // The loop's end callback would start the animation again once it is stopped.
        clearAnimationCallbacks()
        stop()
    }

    if (shouldHide) {
        hide()
    }
}
