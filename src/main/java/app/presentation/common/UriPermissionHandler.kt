/*
 * Asks the content resolver to keep read and write access to a document URI, and logs instead of
 * failing when no lasting grant was offered.
 */
package app.presentation.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import timber.log.Timber

class UriPermissionHandler(private val context: Context) {

  fun takePersistablePermission(document: Uri) {
    try {
      val permissionFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
      // Throws SecurityException when no persistable grant exists.
      context.contentResolver.takePersistableUriPermission(document, permissionFlags)
    } catch (e: SecurityException) {
      // We don't have persistable permissions
      Timber.log(Log.WARN, e, "We were not offered any persistable permissions")
    }
  }
}
