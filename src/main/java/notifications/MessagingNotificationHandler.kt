/*
 * Handler that adds reply and mark-as-read actions and can extend a conversation that is already
 * posted. updateActiveNotification rebuilds a MessagingStyle from the active notification through
 * copyMessagingStyle and copyMessages, trims the history and appends the new message. It then
 * re-adds the actions and reposts under the same id without a fresh alert. When the active
 * notification carries no MessagingStyle, it returns false and posts nothing.
 */
package notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.ui.R
import app.presentation.common.InputColors
import app.presentation.common.LocalizedStrings
import platform.AndroidNotifications

internal class MessagingNotificationHandler(
    context: Context,
    beaconColors: InputColors,
    stringResolver: LocalizedStrings,
    androidNotifications: AndroidNotifications
) : BaseNotificationHandler(context, beaconColors, stringResolver, androidNotifications) {

    override fun addReplyAction(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    ) {
        val replyActionLabel = stringResolver.getReplyActionLabel()
        // Text typed into the notification is delivered in the broadcast's results under this key,
        // so whatever reads the reply must use the same key.
        val remoteInput = RemoteInput.Builder("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")
            .setLabel(replyActionLabel)
            .build()

        // Every reply intent uses request code 0, so how repeated calls share a PendingIntent
        // depends on the intent's identity and on getReplyFlags.
        val requestId = 0
        val replyPendingIntent = PendingIntent.getBroadcast(
            context,
            requestId,
            messageReplyIntent,
            androidNotifications.getReplyFlags()
        )

        val replyAction =
            NotificationCompat.Action.Builder(
                R.drawable.hs_beacon_notif_action_reply,
                replyActionLabel,
                replyPendingIntent
            ).run {
                addRemoteInput(remoteInput)
                build()
            }
        builder.addAction(replyAction)
    }

    override fun addMarkAsReadAction(notificationId: Int, builder: NotificationCompat.Builder) {
        val markAsReadIntent = Intent(context, MarkAsReadReceiver::class.java).apply {
            putExtra(Notification.EXTRA_NOTIFICATION_ID, notificationId)
        }
        // Using notificationId as the request code keeps one mark-as-read PendingIntent per
        // notification, and the extra carries that id to MarkAsReadReceiver.
        val markAsReadPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            markAsReadIntent,
            androidNotifications.getMarkAsReadFlags()
        )

        val markAsRead =
            NotificationCompat.Action.Builder(
                android.R.drawable.ic_notification_clear_all,
                stringResolver.getMarkAsReadActionLabel(),
                markAsReadPendingIntent
            ).run {
                // Declares the action's meaning to the system, independent of its label.
                setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
                build()
            }
        builder.addAction(markAsRead)
    }

    private fun copyMessagingStyle(
        activeNotification: Notification
    ): NotificationCompat.MessagingStyle? {

        val activeMessagingStyle =
            NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(activeNotification)
                ?: return null

        // The rebuilt style's user is the default summary Person, not the user of the active
        // style.
        return NotificationCompat.MessagingStyle(buildSummary()).also {
            it.setConversationTitle(activeMessagingStyle.conversationTitle)
            copyMessages(activeMessagingStyle.messages, it)
        }
    }

    private fun copyMessages(
        messages: MutableList<NotificationCompat.MessagingStyle.Message>,
        newMessagingStyle: NotificationCompat.MessagingStyle
    ) {
        if (messages.isEmpty()) {
            return
        }
        // Removes only one entry, and from the list passed in. With exactly 5 old messages, 4 are
        // copied, and the new one added in updateActiveNotification makes 5 again. With 7 old
        // messages, 6 are copied.
        if (messages.size >= 5) {
            messages.removeAt(0) // Remove the oldest message if we have 5 already
        }
        messages.forEach {
            // Each message is rebuilt from its text, timestamp and person only, so any other
            // message data is not carried over.
            val oldMessage = NotificationCompat.MessagingStyle.Message(it.text, it.timestamp, it.person)
            newMessagingStyle.addMessage(oldMessage)
        }
    }

    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?
    ): Boolean {

        val formattedMessage = formatHtml(message)
        val contentTitle = formatHtmlCompact(title)

        /**
         * Without a MessagingStyle on the active notification nothing is updated.
         */
        val newMessagingStyle = copyMessagingStyle(activeNotification) ?: return false

        // A null title keeps the conversation title copied from the active notification.
        contentTitle?.let { newMessagingStyle.setConversationTitle(it) }

        newMessagingStyle.addMessage(
            NotificationCompat.MessagingStyle.Message(
                formattedMessage, System.currentTimeMillis(), sender
            )
        )

        directReplyAction?.let {
            addReplyAction(it, notificationBuilder)
        }
        addMarkAsReadAction(notificationId, notificationBuilder)
        contentTitle?.let { notificationBuilder.setContentTitle(it) }

        notificationBuilder.apply {
            setStyle(newMessagingStyle)
            // A notification with this id is already showing, so the repost updates it without
            // sound or vibration.
            setOnlyAlertOnce(true)

            val notification = this.build()

            androidNotifications.notify(
                notificationId,
                notification
            )
        }

        return true
    }
}
