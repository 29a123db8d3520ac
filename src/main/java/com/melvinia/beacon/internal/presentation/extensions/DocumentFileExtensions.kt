package com.melvinia.beacon.internal.presentation.extensions

import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile

/**
 * The kinds of file that can be attached.
 */
private val validExtensions = setOf(
    "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic",
    "pdf", "txt", "csv", "rtf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "zip"
)

/**
 * The lower-case extension of the document's name, else the one of its MIME type, else "".
 */
fun DocumentFile.extension(): String =
    name?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }?.lowercase()
        ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        ?: ""

fun DocumentFile.isValidExtension() = extension() in validExtensions

/**
 * The document's name, given the extension of its type when the name has none.
 */
fun DocumentFile.nameWithExtension(): String {
    val name = name ?: "attachment"
    val extension = extension()
    return if (name.contains('.') || extension.isEmpty()) name else "$name.$extension"
}
