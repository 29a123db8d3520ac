/*
 * Shows a person's avatar in a frame that holds an initials TextView on a filled oval and a photo
 * ImageView, both filling it. Only one of the two is visible at a time. renderAvatarOrInitials
 * shows the photo when the URL is not blank and loads it through Glide into the image view;
 * otherwise it falls back to renderInitials, which hides the photo and shows the text.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.extensions.hide
import app.ui.extensions.loadImageUrl
import app.ui.extensions.showView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * A person's round picture: the photo when there is one, else the initials on a plain circle.
 */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val photo = ImageView(context)
    private val initials = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(INITIALS_BACKGROUND)
        }
    }

    init {
        addView(initials, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // It is added after the initials, so it draws above them whenever both are visible.
        addView(photo, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun renderAvatarOrInitials(avatarUrl: String?, initials: String?) {
        // A null, empty or whitespace-only URL all count as having no photo.
        if (avatarUrl.isNullOrBlank()) {
            renderInitials(initials)
        } else {
            this.initials.hide()
            photo.showView()
            // The initials are hidden before loading starts, so the area can stay blank until the
            // image arrives or if the load fails.
            photo.loadImageUrl(avatarUrl, DrawableImageViewTarget(photo))
        }
    }

    fun renderInitials(initials: String?) {
        photo.hide()
        this.initials.showView()
        // Null initials show as empty text on the plain oval.
        this.initials.text = initials.orEmpty()
    }

    private companion object {
        val INITIALS_BACKGROUND = Color.rgb(96, 108, 128)
    }
}
