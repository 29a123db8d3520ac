package platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.presentation.common.LocalizedStrings

/**
 * The platform's notifications: posting, cancelling, and the flags of their PendingIntents.
 */
internal class AndroidNotifications(private val context: Context, private val strings: LocalizedStrings) {

    private val manager = NotificationManagerCompat.from(context)

    private val immutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

    fun getActivityFlags() = PendingIntent.FLAG_UPDATE_CURRENT or immutable

    /**
     * The reply's PendingIntent must stay mutable, so the typed reply can be added to it.
     */
    fun getReplyFlags() = PendingIntent.FLAG_UPDATE_CURRENT or
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0

    fun getMarkAsReadFlags() = PendingIntent.FLAG_UPDATE_CURRENT or immutable

    /**
     * Posts the notification, first making its channel where the platform has channels.
     */
    fun notify(notificationId: Int, notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(notification.channelId, strings.getNotificationChannelName(), NotificationManager.IMPORTANCE_HIGH)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        manager.notify(notificationId, notification)
    }

    fun cancel(notificationId: Int) = manager.cancel(notificationId)
}
