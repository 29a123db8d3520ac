/*
 * View helpers for visibility, fade and slide animations, click throttling, margins, the soft
 * keyboard, snackbars, and color and density conversion. The animations finish through showView,
 * hide and setInvisible. crossFade and fadeOut leave a view hidden or invisible. slideFadeIn
 * leaves the view visible at full alpha. Durations default to the platform short animation time.
 * Margins go through dpToPx, which uses the system display density.
 */
package app.ui.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import app.presentation.common.RateLimiter
import com.google.android.material.snackbar.Snackbar

internal fun View.setVisibleOrGone(show: Boolean) {
    if (show) {
        showView()
    } else {
        hide()
    }
}

/**
 * The receiver fades in while viewToHide fades out, both with the same delay and duration;
 * makeInvisible picks INVISIBLE, which keeps the layout space, over GONE.
 */
internal fun View.crossFade(viewToHide: View, makeInvisible: Boolean, startDelay: Long) {
    val duration = context.resources.getInteger(
        android.R.integer.config_shortAnimTime
    ).toLong()

    fun hideView() = if (makeInvisible) {
        viewToHide.setInvisible()
    } else {
        viewToHide.hide()
    }

    alpha = 0.0F
    visibility = View.VISIBLE

    // setListener(null) clears any listener left on this view's animator, such as one from fadeOut
    // that would hide it when this fade-in ends.
    animate()
        .alpha(1.0F)
        .setStartDelay(startDelay)
        .setDuration(duration)
        .setListener(null)

    viewToHide.animate()
        .alpha(0.0F)
        .setStartDelay(startDelay)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {

            // Hiding on cancel as well keeps viewToHide from staying visible at partial alpha.
            override fun onAnimationCancel(animation: Animator) = hideView()
            override fun onAnimationEnd(animation: Animator) = hideView()
        })
}

internal fun View.slideFadeIn(
    show: Boolean = true,
    duration: Long? = null,
    delay: Long = 0,
    translationY: Float = 0.0f
) {
    val showViewParam: () -> Unit = { this.showView() }

    // show = false hides at once, with no animation.
    if (!show) {
        this.hide()
        return
    }

    val durationParam = duration ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    this.alpha = 0.0f
    this.visibility = View.VISIBLE
    // Example: translationY 50 shifts the view 50 px down, then translationYBy(-50) animates it
    // back to where it started.
    if (translationY != 0.0f) {
        this.y += translationY
    }

    animate().alpha(1.0f)
        .setStartDelay(delay)
        .translationYBy(-translationY)
        .setDuration(durationParam)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) = showViewParam()
            override fun onAnimationEnd(animation: Animator) = showViewParam()
        })
}

internal fun View.setThrottledClickListener(intervalMillis: Long = 1000, action: (View) -> Unit) {
    // One RateLimiter per listener, so every click on this view shares its interval; action runs
    // only when runIfIntervalElapsed invokes it.
    val rateLimiter = RateLimiter(intervalMillis)
    setOnClickListener {
        rateLimiter.runIfIntervalElapsed {
            action(this)
        }
    }
}

internal fun View.fadeOut(
    duration: Long? = null,
    startDelay: Long = 0,
    hideInvisible: Boolean = false,
    onEnd: (() -> Unit)? = null
): ViewPropertyAnimator? {
    val durationParam = duration ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    // A GONE view returns null, with no animation and no onEnd call.
    if (this.visibility == View.GONE) {
        return null
    }

    // The fade always starts from full opacity, even if the view was partly faded.
    this.alpha = 1.0f

    // onEnd runs before the visibility change.
    val hideView: () -> Unit = {
        onEnd?.invoke()
        if (hideInvisible) setInvisible() else hide()
    }

    return animate().setStartDelay(startDelay).alpha(0.0f).setDuration(durationParam)
        .setListener(object : AnimatorListenerAdapter() {
            // Also called after a cancel, so onEnd runs once either way.
            override fun onAnimationEnd(animation: Animator) = hideView()
        })
}

internal fun View.setMargins(
    leftDp: Int? = null,
    topDp: Int? = null,
    rightDp: Int? = null,
    bottomDp: Int? = null
) {
    val params = layoutParams
    // Other layout params types are ignored, and null arguments leave that margin unchanged.
    if (params is ViewGroup.MarginLayoutParams) {
        leftDp?.let {
            params.leftMargin = leftDp.dpToPx()
        }
        topDp?.let {
            params.topMargin = topDp.dpToPx()
        }
        rightDp?.let {
            params.rightMargin = rightDp.dpToPx()
        }
        bottomDp?.let {
            params.bottomMargin = bottomDp.dpToPx()
        }
    }
}

internal fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the view's window token, so the view must be attached to a window for this to work.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

internal fun View.showSnackbar(content: String, duration: Int = Snackbar.LENGTH_LONG) =
    Snackbar.make(this, content, duration).show()

internal fun View.showView() {
    visibility = View.VISIBLE
    // Alpha is reset because the fades leave it at 0.
    resetAlpha()
}

internal fun View.hide() {
    this.visibility = View.GONE
}

internal fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.resetAlpha() {
    this.alpha = 1.0f
}

// Weighted brightness of the RGB channels; a value of 138 or more counts as light.
internal fun Int.isLightColor(): Boolean {
    // Example: white gives 255 × 790 / 1000 = 201.45, rounded to 201, so it is light; pure green
    // gives 133.11, rounded to 133, so it is dark.
    val red = Color.red(this) * 219.0
    val green = Color.green(this) * 522.0
    val blue = Color.blue(this) * 49.0
    return Math.rint((red + green + blue) / 1000) >= 138.0
}

internal fun Int.dpToPx(): Int {
    // Uses the system density rather than the view's context, and truncates: at density 2.625, 10
    // dp becomes 26.25, so 26 px.
    val density = Resources.getSystem().displayMetrics.density
    return (this * density).toInt()
}

internal fun Int.pxToDp(): Int {
    val density = Resources.getSystem().displayMetrics.density
    // Truncates too: 26 px at 2.625 gives 9.9, so 9 dp, which means a round trip through dpToPx
    // can lose one unit.
    return (this / density).toInt()
}
