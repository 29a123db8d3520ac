package model

import androidx.documentfile.provider.DocumentFile

/**
 * An attachment that passed the checks: the URI of its local copy and the original document.
 */
data class ValidatedAttachment(val uri: String, val documentFile: DocumentFile)
