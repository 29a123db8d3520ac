/*
 * Contract for building, posting, updating and cancelling message notifications, with default
 * helpers shared by its implementations. The HTML helpers convert text for titles and bodies.
 * createSender turns an agent's name and optional photo into a Person that callers can pass as the
 * sender to showNotification or updateActiveNotification.
 */
package notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact
import text.toCharSequence

interface NotificationHandler {
    fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person? = null,
        directReplyAction: Intent? = null
    )

    /**
     * Returns whether the active notification was reposted; false means nothing was posted.
     */
    fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String? = null,
        message: String,
        sender: Person,
        directReplyAction: Intent? = null
    ): Boolean

    /**
     * Null input yields null without parsing.
     */
    fun formatHtmlCompact(html: String?): CharSequence? {
        return html?.fromHtmlCompact()?.toCharSequence()
    }

    fun formatHtml(html: String?): CharSequence? {
        return html?.fromHtml()?.toCharSequence()
    }

    fun createSender(
        context: Context,
        agentName: String,
        agentPhotoUrl: String?
    ): Person {
        // With no URL, or when fetchBitmap returns null, the Person is built without an icon.
        val agentPhoto = if (agentPhotoUrl != null) {
            ImageLoader.fetchBitmap(context, agentPhotoUrl)
        } else {
            null
        }
        return Person.Builder()
            .setName(agentName)
            .apply {
                agentPhoto?.let {
                    setIcon(IconCompat.createWithBitmap(it))
                }
            }.build()
    }

    fun addMarkAsReadAction(
        notificationId: Int,
        builder: NotificationCompat.Builder
    )

    fun addReplyAction(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    )

    fun cancel(notificationId: Int)

    fun createChannelBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder

    /**
     * Default user Person, which is also the user of styles rebuilt by
     * MessagingNotificationHandler.
     */
    fun buildSummary(): Person
}
