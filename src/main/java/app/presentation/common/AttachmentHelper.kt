/*
 * Checks a picked document against a size limit and an extension rule, copies it locally through
 * fileSystem, and uploads the copy as a multipart form part tagged with datastore.beaconId.
 * uploadAttachment drives the chain: validateAndMakeLocalCopyOfAttachment runs validateAttachment
 * and then makeLocalCopy, and createMultipartPart turns the copy's URI into a part whose body
 * streams from that file. Caught failures become NetworkException with the generic attachment
 * error text, while the size and extension errors keep their own messages. writeToTempFile saves a
 * response body into the beacon folder of the app cache directory, which deleteTempFiles empties.
 */
package app.presentation.common

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.NetworkException
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isValidExtension
import com.melvinia.beacon.internal.presentation.extensions.nameWithExtension
import com.melvinia.beacon.internal.data.remote.BeaconApi
import model.Attachment
import model.ValidatedAttachment
import retrofit2.HttpException
import store.DataStore
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileNotFoundException

internal class AttachmentHelper(
    private val fileSystem: FileSystem,
    private val stringResolver: LocalizedStrings,
    private val api: BeaconApi,
    private val datastore: DataStore
) {

    /**
     * OkHttp reads the file only when the body is written, so the file at filePath must still
     * exist at upload time.
     */
    private fun createRequestBody(filePath: String, mediaType: String): RequestBody {
        val attachment = File(filePath)
        return attachment.asRequestBody(mediaType.toMediaType())
    }

    /**
     * Size is checked before extension, so an oversized file with a bad extension reports the size
     * error. AttachmentUploadException subtypes pass through unchanged, and any other exception,
     * such as one thrown while reading the length, becomes a NetworkException.
     */
    private fun validateAttachment(docFile: DocumentFile) {
        try {
            // The comparison is strict: a file of 10,000,000 bytes passes and one of 10,000,001
            // bytes fails.
            if (docFile.length() > MAX_FILE_SIZE_BYTES) {
                throw FileTooLarge(
                    stringResolver.getAttachmentSizeErrorText(),
                    docFile
                )
            }

            if (!docFile.isValidExtension()) {
                throw InvalidExtension(
                    stringResolver.getInvalidAttachmentExtensionError(docFile.extension()),
                    docFile
                )
            }
        } catch (e: AttachmentUploadException) {
            throw e
        } catch (e: Exception) {
            throw NetworkException(stringResolver.getAttachmentErrorText())
        }
    }

    fun writeToTempFile(filename: String, body: ResponseBody): File {
        val directory = fileSystem.ensureBeaconFolder(fileSystem.appCacheDirectory)
        // The split is at the last dot only, so dots earlier in the name stay in the prefix.
        val filenameSections = when {
            filename.contains(".") -> listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
            else -> listOf(filename, "")
        }
        // Example: "photo.jpg" gives the prefix "photo" and the suffix ".jpg", and "notes.tar.gz"
        // the suffix ".gz". A name without a dot gets the suffix ".". A prefix shorter than the
        // three characters that createTempFile needs is padded with "_".
        val downloadedFile = File.createTempFile(filenameSections[0].padEnd(3, '_'), ".${filenameSections[1]}", directory)
        // Each pass reads at most 8 KiB straight into the sink's own buffer, and emit writes it
        // out, so memory stays bounded for large bodies. read returns -1 once the source is
        // exhausted, which ends the loop.
        val source = body.source()
        val downloadedFileSink = downloadedFile.sink().buffer()

        try {
            val sink = downloadedFileSink.buffer
            while (source.read(sink, 8 * 1024) > -1) {
                downloadedFileSink.emit()
            }
            downloadedFileSink.flush()
        } finally {
            // Both streams are closed even when reading or writing throws.
            downloadedFileSink.close()
            source.close()
        }
        return downloadedFile
    }

    /**
     * Validation runs before the copy, so a rejected file is never copied. Only RuntimeException
     * from the copy is turned into a NetworkException.
     */
    suspend fun validateAndMakeLocalCopyOfAttachment(originalUri: Uri): ValidatedAttachment {
        val docFile = fileSystem.getDocumentFile(originalUri)

        validateAttachment(docFile)

        return try {
            val fileUri = fileSystem.makeLocalCopy(originalUri)
            // The copy's URI is paired with the original document, so later names and types come
            // from the user's file.
            ValidatedAttachment(
                fileUri.toString(),
                docFile
            )
        } catch (e: RuntimeException) {
            throw NetworkException(stringResolver.getAttachmentErrorText())
        }
    }

    /**
     * Checks the file, copies it and uploads the copy. A failed upload is a NetworkException with
     * the generic attachment error text.
     */
    suspend fun uploadAttachment(uri: Uri): Attachment {
        val attachment = validateAndMakeLocalCopyOfAttachment(uri)
        // The URI string is parsed back, and the name comes from the original document rather than
        // from the copy.
        val part = createMultipartPart(Uri.parse(attachment.uri), attachment.documentFile.nameWithExtension())
        return try {
            api.uploadAttachment(datastore.beaconId, part)
        } catch (e: IOException) {
            throw NetworkException(stringResolver.getAttachmentErrorText())
        } catch (e: HttpException) {
            throw NetworkException(stringResolver.getAttachmentErrorText())
        }
    }

    /**
     * This clears the same cache folder that writeToTempFile writes into.
     */
    suspend fun deleteTempFiles() {
        fileSystem.cleanUpBeaconFolder(fileSystem.appCacheDirectory)
    }

    /**
     * fileUri.path is used directly as a file-system path, so this works only for URIs whose path
     * names a real file, such as the local copy. A null fileName falls back to the document's own
     * name, a null MIME type to application/octet-stream, and a missing path or absent file throws
     * FileNotFoundException.
     */
    fun createMultipartPart(
        fileUri: Uri,
        fileName: String?,
        formDataName: String = "attachments[]"
    ): MultipartBody.Part {
        val attachmentFile = fileSystem.getDocumentFile(fileUri)
        val attachmentName: String = fileName ?: attachmentFile.nameWithExtension()
        return fileUri.path?.let { path ->
            if (attachmentFile.exists()) {
                val requestBody = createRequestBody(path, attachmentFile.type ?: "application/octet-stream")
                MultipartBody.Part.createFormData(formDataName, attachmentName, requestBody)
            } else {
                throw FileNotFoundException("Could not read attachment ${attachmentName}")
            }
        } ?: throw FileNotFoundException("Could not read attachment ${attachmentName}")
    }

    companion object {
        private const val MAX_FILE_SIZE_BYTES = 10000000L
    }
}
