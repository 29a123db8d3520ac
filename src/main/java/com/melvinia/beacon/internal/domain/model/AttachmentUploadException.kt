package com.melvinia.beacon.internal.domain.model

import androidx.documentfile.provider.DocumentFile

/**
 * Why a file could not be attached; the message is the one to show.
 */
sealed class AttachmentUploadException(message: String) : Exception(message)

class FileTooLarge(message: String, val docFile: DocumentFile) : AttachmentUploadException(message)

class InvalidExtension(message: String, val docFile: DocumentFile) : AttachmentUploadException(message)

class NetworkException(message: String) : AttachmentUploadException(message)
