/*
 * Manages a private beacon folder under the app's files directory, where it creates, fills and
 * empties files. makeLocalCopy first asks UriPermissionHandler for a lasting grant on the URI. It
 * then resolves the URI to a DocumentFile through getDocumentFile and streams the bytes into a
 * temp file in that folder, returning a file URI. The companion builds a view intent that shares a
 * file through a FileProvider content URI with read access granted.
 */
package app.presentation.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSystem(
  private val context: Context,
  private val permissions: UriPermissionHandler
) {

  private val appFilesDirectory: File
    get() = context.filesDir

  val appCacheDirectory: File
    get() = context.cacheDir

  /**
   * mkdir creates only the last level, so parentFolder must already exist; a failed mkdir is
   * ignored and the File is returned anyway.
   */
  fun ensureBeaconFolder(parentFolder: File = appFilesDirectory): File {
    val beaconFolderPath = File(parentFolder, BEACON_FOLDER_PATH)
    if (!beaconFolderPath.exists()) {
      beaconFolderPath.mkdir()
    }
    return beaconFolderPath
  }

  /** Returns a file URI of a local copy **/
  @Throws(IOException::class)
  suspend fun makeLocalCopy(uri: Uri): Uri = withContext(Dispatchers.IO) {

    permissions.takePersistablePermission(uri)
    val document = getDocumentFile(uri)

    // A document with a null name skips the copy and reaches the IOException below.
    document.name?.let {
      try {
        val prefix = "hs_"
        val suffix = "." + document.extension()
        // createTempFile puts a unique part between prefix and suffix, so an extension of pdf
        // gives a name like hs_123.pdf.
        val result = File.createTempFile(prefix, suffix, ensureBeaconFolder())
        document.copyTo(result)
        return@withContext Uri.fromFile(result)
      } catch (e: Exception) {
        // Any failure, including the !! in copyTo when no stream opens, is rethrown as an
        // IOException without the original cause.
        throw IOException("Exception copying content to file")
      }
    }
    throw IOException("Exception copying content to file")
  }

  /**
   * Deletes all files in the Beacon files folder.
   */
  suspend fun cleanUpBeaconFolder(
    parentFolder: File = appFilesDirectory
  ): File = withContext(Dispatchers.IO) {
    val beaconFolderPath = File(parentFolder, BEACON_FOLDER_PATH)
    // Creating the folder first means listFiles does not return null when it was missing; only its
    // direct children are deleted.
    beaconFolderPath.mkdir()
    beaconFolderPath.listFiles()?.forEach { file ->
      file.delete()
    }
    beaconFolderPath
  }

  private fun DocumentFile.copyTo(target: File) {
    // Both streams are closed by use, and an existing target is overwritten.
    context.contentResolver.openInputStream(uri)!!.use { input ->
      target.outputStream().use { input.copyTo(it) }
    }
  }

  @Throws(FileNotFoundException::class)
  fun getDocumentFile(documentUri: Uri): DocumentFile {

    val uriPath = documentUri.path
    // Content URIs go through fromSingleUri; any other URI is taken as a file path, and one
    // without a path throws FileNotFoundException.
    return if (isContentScheme(documentUri)) DocumentFile.fromSingleUri(
      context,
      documentUri
    ) as DocumentFile else DocumentFile.fromFile(
      File(uriPath ?: throw FileNotFoundException("Not found: $documentUri"))
    )
  }

  companion object {

    private const val BEACON_FOLDER_PATH = "beacon/"

    /**
     * Creates an ACTION_VIEW intent to open an attachment with the device's default application
     * chooses the most specialised app based on the file's extension
     */
    fun createViewIntent(context: Context, attachment: File): Intent {
      // getUriForFile throws if no provider with this authority covers the file's location.
      val authority = context.applicationContext.packageName + BeaconFileProvider.authoritySuffix
      // When sharing a file Android requires the content scheme
      val fileUri = FileProvider.getUriForFile(context, authority, attachment)
      val ext = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
      val mime = MimeTypeMap.getSingleton()
      val type = mime.getMimeTypeFromExtension(ext)
      return Intent(Intent.ACTION_VIEW).apply {
        // NEW_TASK lets the intent start from a context that is not an activity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setDataAndType(fileUri, if (type != null && type.isNotEmpty()) type else "*/*")
      }
    }
  }
}
