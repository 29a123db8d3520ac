/*
 * Supplies the notification behaviour that the concrete handlers share: a default Person used as
 * the conversation user, a pre-configured builder whose tap opens an activity, cancellation, and
 * the first posting of a notification. showNotification formats the HTML title and message and may
 * attach a MessagingStyle. It then calls the subclass hooks addReplyAction and
 * addMarkAsReadAction, sets the text and posts through androidNotifications, so each subclass
 * decides which actions appear.
 */
package notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.presentation.common.InputColors
import app.presentation.common.LocalizedStrings
import com.melvinia.beacon.ui.R
import platform.AndroidNotifications

internal abstract class BaseNotificationHandler(
    protected val context: Context,
    private val beaconColors: InputColors,
    protected val stringResolver: LocalizedStrings,
    protected val androidNotifications: AndroidNotifications
) : NotificationHandler {

    /**
     * Returns the Person that MessagingNotificationHandler also uses as the user of rebuilt
     * styles; its icon is tinted with the brand colour.
     */
    override fun buildSummary(): Person {
        return Person.Builder()
            .setName(stringResolver.getNotificationDefaultUsersName())
            .setIcon(
                IconCompat.createWithResource(
                    context,
                    R.drawable.hs_beacon_ic_push_nofication_user
                ).setTint(beaconColors.getBrandColor())
            )
            .build()
    }

    override fun createChannelBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder {
        // Every tap intent uses request code 0, so whether an earlier PendingIntent is reused or
        // updated depends on the intent's identity and on the flags from getActivityFlags.
        val pressIntent = PendingIntent.getActivity(
            context,
            0,
            onPressLaunchActivityIntent,
            androidNotifications.getActivityFlags()
        )

        return NotificationCompat.Builder(context, channelId)
            .setColor(beaconColors.getBrandColor())
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pressIntent)
    }

    override fun cancel(notificationId: Int) = androidNotifications.cancel(notificationId)

    override fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person?,
        directReplyAction: Intent?
    ) {
        val formattedMessage = formatHtml(message)
        val contentTitle = formatHtmlCompact(title)

        /**
         * Without a sender no MessagingStyle is applied; the constructed
         * notification still contains the title and content text.
         */
        sender?.let {
            // setBuilder attaches this style to notificationBuilder, which is why the returned
            // style is not kept.
            NotificationCompat.MessagingStyle(it)
                .setConversationTitle(contentTitle)
                .addMessage(formattedMessage, System.currentTimeMillis(), it)
                .setBuilder(notificationBuilder)
        }

        directReplyAction?.let {
            addReplyAction(it, notificationBuilder)
        }
        // This is called for every notification; a handler whose hook is empty adds no action
        // here.
        addMarkAsReadAction(notificationId, notificationBuilder)

        notificationBuilder.apply {
            setContentTitle(contentTitle)
            setContentText(formattedMessage)
            val notification = this.build()

            androidNotifications.notify(notificationId, notification)
        }
    }
}
