package com.melvinia.beacon.internal.presentation.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * HTML as styled text, with blank lines between blocks.
 */
fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * HTML as styled text, with single line breaks between blocks.
 */
fun String.fromHtmlCompact(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
