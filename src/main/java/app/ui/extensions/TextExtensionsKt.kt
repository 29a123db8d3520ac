/*
 * Extension functions that render a TextView's HTML text as styled, linked spans and switch
 * Material text input fields between a normal look and an error look. setHtmlText parses the
 * view's current text and then linkifies it. It puts the HTML's own URL spans back on top of the
 * linkified text. setUrlClickListener can then route those URL spans to a callback. showError
 * drives the field styling: true applies the error icon and colors, false delegates to
 * setNormalStyle. Both looks build their stroke colors with createFocusColorStateList.
 */
package app.ui.extensions

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import app.presentation.common.InputColors
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.widget.GlideImageGetter
import com.melvinia.beacon.internal.presentation.extensions.HtmlListTagHandler
import com.melvinia.beacon.ui.R

// The focused state gets the first color, every other state the second one.
private fun createFocusColorStateList(focusedColor: Int, defaultColor: Int): ColorStateList {
    // Order matters: a ColorStateList uses the first state set that matches, and the empty array
    // matches every state, so it must come last or the focused color would never be picked.
    val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf())
    val colors = intArrayOf(focusedColor, defaultColor)
    return ColorStateList(states, colors)
}

internal fun TextView.setHtmlText() {
    // Null or empty text leaves the view untouched, so calling this on an empty view does nothing.
    if (!text.isNullOrEmpty()) {
        val imageGetter = GlideImageGetter(this)

        // Only on API 24 and later are list tags rewritten into the custom tags that
        // HtmlListTagHandler handles; older versions parse the HTML unchanged.
        val replacedHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(text.toString())
        } else {
          text.toString()
        }

        // GlideImageGetter supplies drawables for img tags, and HtmlListTagHandler is called for
        // tags the HTML parser does not handle itself.
        val spanned = HtmlCompat.fromHtml(
            replacedHtml,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            imageGetter,
            HtmlListTagHandler()
        )

        // The SPANNABLE buffer type is what makes the cast of text to Spannable below valid.
        setText(spanned, TextView.BufferType.SPANNABLE)
        // Linking the shown text drops the URL spans it holds, so the HTML's own links are set
        // again after it.
        val htmlLinks = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        LinkifyCompat.addLinks(this, Linkify.ALL)
        // Each span is placed at the start and end it had in the parsed HTML.
        htmlLinks.forEach { (text as Spannable).setSpan(it, spanned.getSpanStart(it), spanned.getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}

// Replaces every URL span with a clickable span that hands the URL to the callback.
internal fun TextView.setUrlClickListener(onUrlClick: ((url: String) -> Unit)?) {
    val spannable = SpannableStringBuilder.valueOf(text)
    val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

    for (span in spans) {
        val clickableSpan = object : ClickableSpan() {
            // With a null callback the click does nothing; each span's own url is captured per
            // loop iteration.
            override fun onClick(widget: View) = onUrlClick?.invoke(span.url) ?: Unit
        }
        // INCLUSIVE_EXCLUSIVE makes text inserted at the link's start part of the link.
        spannable.setSpan(
            clickableSpan,
            spannable.getSpanStart(span),
            spannable.getSpanEnd(span),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.removeSpan(span)
    }

    // ClickableSpan clicks only fire with a LinkMovementMethod set on the view.
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

internal fun TextInputLayout.hideErrorIfNotEmpty(textValue: Editable, colors: InputColors) {
    // This only clears the error; an empty value leaves the current style as it is.
    if (textValue.isNotEmpty()) {
        showError(false, colors)
    }
}

internal fun TextInputLayout.setNormalStyle(colors: InputColors, customNormalDrawableRes: Int? = null) {
    // A null resource removes the end icon entirely; otherwise the given drawable becomes a custom
    // end icon.
    if (customNormalDrawableRes == null) {
        endIconMode = TextInputLayout.END_ICON_NONE
    } else {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        setEndIconDrawable(context.getDrawable(customNormalDrawableRes))
    }
    boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_transparent)
    setBoxStrokeColorStateList(
        createFocusColorStateList(
            colors.focusedColor,
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_activation_not_focused)
        )
    )
    // The hint and the end icon share one color for every state.
    val hintColors = ColorStateList.valueOf(
        ContextCompat.getColor(context, R.color.hs_beacon_default_hint_text)
    )
    setHintTextColor(hintColors)
    setEndIconTintList(hintColors)
}

internal fun TextInputLayout.showError(show: Boolean, colors: InputColors, customNormalDrawableRes: Int? = null) {
    if (show) {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        setEndIconDrawable(context.getDrawable(R.drawable.hs_beacon_ic_text_input_error))
        boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_bg)
        val errorColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation)
        boxStrokeColor = errorColor
        val errorColors = createFocusColorStateList(
            errorColor,
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation_not_focused)
        )
        setBoxStrokeColorStateList(errorColors)
        // The hint uses the same focus-dependent error colors as the stroke.
        setHintTextColor(errorColors)
        setEndIconTintList(ColorStateList.valueOf(errorColor))
    } else {
        setNormalStyle(colors, customNormalDrawableRes)
    }
}
