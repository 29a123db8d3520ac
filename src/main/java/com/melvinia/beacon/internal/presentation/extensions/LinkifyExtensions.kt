package com.melvinia.beacon.internal.presentation.extensions

import android.text.SpannableString
import android.text.util.Linkify

/**
 * Plain text with its web addresses, emails and phone numbers made links; no HTML is read.
 */
fun String.linkifyWithoutFromHtml(): CharSequence =
    SpannableString(this).also { Linkify.addLinks(it, Linkify.ALL) }
