package com.melvinia.beacon.internal.presentation.extensions

import android.graphics.Color
import android.net.Uri

private const val NAME_PLACEHOLDER = "{{ name }}"

/**
 * Fills the "{{ name }}" placeholder with [name].
 */
fun String.formatName(name: String): String = replace(NAME_PLACEHOLDER, name)

@JvmName("formatNullableName")
fun String?.formatName(name: String): String? = this?.formatName(name)

/**
 * A colour such as "#1f8ceb" as an Android colour int.
 */
fun String.parseColor(): Int = Color.parseColor(this)

/**
 * The file name at the end of an image URL, such as "photo.jpg", or null when it has no extension.
 */
fun String.imageUrlNameAndExtension(): String? =
    Uri.parse(this).lastPathSegment?.takeIf { it.substringAfterLast('.', "").isNotEmpty() }

fun isContentScheme(uri: Uri) = uri.scheme == "content"
