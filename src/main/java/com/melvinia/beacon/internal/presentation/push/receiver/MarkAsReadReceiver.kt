/*
 * Cancels the notification whose id the broadcast carries in EXTRA_NOTIFICATION_ID.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/**
 * The mark-as-read action of a notification: it takes the notification away.
 */
class MarkAsReadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.getIntExtra(Notification.EXTRA_NOTIFICATION_ID, -1)
        // -1 is the fallback for a missing extra, so a broadcast without an id cancels nothing.
        if (notificationId != -1) NotificationManagerCompat.from(context).cancel(notificationId)
    }
}
