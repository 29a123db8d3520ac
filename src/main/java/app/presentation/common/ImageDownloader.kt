/*
 * Downloads an image through the system DownloadManager into the public Downloads folder, with a
 * notification shown on completion. A receiver registered before the request is enqueued waits for
 * the completion broadcast of that request's id, runs the callback and then unregisters itself.
 */
package app.presentation.common

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.melvinia.beacon.internal.presentation.extensions.imageUrlNameAndExtension

internal class ImageDownloader(private val context: Context) {

    fun downloadImage(url: String, onDownloadComplete: () -> Unit) {
        val receiver = DownloadCompleteReceiver(onDownloadComplete)
        context.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        val request = DownloadManager.Request(Uri.parse(url))
        // When no name can be taken from the URL, this fixed name is used; the name also serves as
        // the title.
        val fileName = url.imageUrlNameAndExtension() ?: "image.png"

        request.apply {
            setTitle(fileName)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id is known only once enqueue returns, so it is set on the receiver afterwards.
        receiver.downloadId = downloadManager.enqueue(request)
    }

    class DownloadCompleteReceiver(private val onDownloadComplete: () -> Unit) : BroadcastReceiver() {
        /**
         * Stays -1 until enqueue supplies the real id.
         */
        var downloadId = -1L

        override fun onReceive(context: Context, intent: Intent) {
            // Other downloads on the device complete with the same action, so only this one's id counts.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action &&
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId
            ) {
                onDownloadComplete()
                // Unregisters after this download's completion broadcast, so the callback runs at
                // most once.
                context.unregisterReceiver(this)
            }
        }
    }
}
