/*
 * Activity helpers for reading string extras, finishing with a result code and an optional extras
 * bundle, checking orientation, and launching chooser intents that open or pick a file.
 * openFileWithChooser turns a path-based Uri into a FileProvider content Uri before handing it to
 * a viewer app. launchFilePicker's result comes back to the activity under a private request code.
 */
package app.ui.extensions

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import java.io.File

/**
 * A missing extra yields an empty string rather than null.
 */
internal fun Activity.getStringExtraOrEmpty(key: String): String = intent.getStringExtra(key) ?: ""

internal fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

internal fun Activity.finishWithResultAndExtras(resultCode: Int, payload: Bundle) {
    val intent = Intent().apply {
        putExtras(payload)
    }

    setResult(resultCode, intent)
    finish()
}

internal fun Activity.openFileWithChooser(uri: Uri) {
    // Only the Uri's path is used. The file must lie under a directory the provider exposes, or
    // getUriForFile throws.
    val file = File(uri.path)
    val fileUri = FileProvider.getUriForFile(
        this,
        "${applicationContext.packageName}${BeaconFileProvider.authoritySuffix}",
        file
    )

    val extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    val intentToOpen =
        Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // Lets the chosen app read the content Uri without holding a storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (mimeType != null && mimeType.isNotEmpty()) {
                setDataAndType(fileUri, mimeType)
            } else {
                setDataAndType(fileUri, "*/*")
            }
        }

    startActivity(Intent.createChooser(intentToOpen, "Select an application to open the file"))
}

internal fun Activity.isLandscape(): Boolean {
    val orientation = resources.configuration.orientation
    return orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * Shows a file picker intent, where the user can browse the file system or recently-accessed
 * files. Only a single file can be selected.
 */
internal fun Activity.launchFilePicker() {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
    }

    startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE)
}

private const val FILE_CHOOSER_REQUEST_CODE = 1009
