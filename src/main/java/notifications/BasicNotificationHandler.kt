/*
 * Handler with no notification actions and no in-place updates. Both action hooks are empty, so
 * the base showNotification posts a notification with only its tap intent.
 * updateActiveNotification always returns false, reporting that nothing was updated.
 */
package notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.presentation.common.InputColors
import app.presentation.common.LocalizedStrings
import platform.AndroidNotifications

internal class BasicNotificationHandler(
    context: Context,
    beaconColors: InputColors,
    stringResolver: LocalizedStrings,
    androidNotifications: AndroidNotifications
) : BaseNotificationHandler(context, beaconColors, stringResolver, androidNotifications) {

    /**
     * Empty, so any reply intent passed to showNotification is ignored.
     */
    override fun addReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder) {}

    override fun addMarkAsReadAction(notificationId: Int, builder: NotificationCompat.Builder) {}

    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?
    ): Boolean {
        /**
         * Active notifications are never updated by this handler.
         */
        return false
    }
}
