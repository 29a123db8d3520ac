/*
 * Checks what MessagingNotificationHandler and BasicNotificationHandler post, reading it back
 * through Robolectric's shadow NotificationManager. The @Before stores a config whose display
 * colour the notifications must take. show() builds a builder for the hs_beacon_chat channel that
 * opens ChatActivity, then posts with HTML in both title and message, so the tests can check that
 * the markup is removed.
 */
package notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.DataStore

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val koin get() = GlobalContext.get()

    @Before
    fun brand() = koin.get<DataStore>().setConfig(BeaconConfigApi(id = "b1", display = DisplayConfigApi("#AA3300")))

    private fun show(handler: NotificationHandler, id: Int, message: String = "<p>Your <b>refund</b> is on its way</p>") {
        val builder = handler.createChannelBuilder(Intent(app, ChatActivity::class.java), "hs_beacon_chat")
        handler.showNotification(id, builder, "Ana <i>replied</i>", message, handler.createSender(app, "Ana", null), Intent("com.melvinia.beacon.REPLY"))
    }

    private fun style(notification: Notification) = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!

    @Test
    fun `a message notification carries its text, colour, sender and actions`() {
        show(koin.get<MessagingNotificationHandler>(), 7)
        val shown = manager.getNotification(7)
        // The title begins with "Ana replied" and the text has no tags, the colour is the
        // config's, and the style holds one message from Ana.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Ana replied"))
        assertEquals("Your refund is on its way", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Color.parseColor("#AA3300"), shown.color)
        assertEquals("Ana", style(shown).messages.single().person!!.name)
        // The messaging handler adds Reply, with a remote input under the key shown, followed by
        // Mark as read; the basic handler adds no actions at all.
        val reply = shown.actions[0]
        assertEquals("Reply" to "com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY", reply.title to reply.remoteInputs.single().resultKey)
        assertEquals("Mark as read", shown.actions[1].title)

        show(koin.get<BasicNotificationHandler>(), 8)
        assertNull(manager.getNotification(8).actions)

        // Firing Mark as read and idling removes notification 7, and cancelling 8 through the
        // handler leaves nothing posted.
        shown.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.getNotification(7))
        koin.get<BasicNotificationHandler>().cancel(8)
        assertEquals(0, manager.size())
    }

    @Test
    fun `a shown conversation takes new messages and keeps the last five`() {
        val handler = koin.get<MessagingNotificationHandler>()
        show(handler, 3, "1")
        (2..7).forEach {
            val builder = handler.createChannelBuilder(Intent(app, ChatActivity::class.java), "hs_beacon_chat")
            assertTrue(handler.updateActiveNotification(3, manager.getNotification(3), builder, message = "$it", sender = handler.createSender(app, "Ana", null)))
        }
        assertEquals(listOf("3", "4", "5", "6", "7"), style(manager.getNotification(3)).messages.map { it.text.toString() })
        assertEquals("Ana replied", style(manager.getNotification(3)).conversationTitle.toString())

        // A notification built without a messaging style is not updated, and the method returns
        // false.
        val plain = handler.createChannelBuilder(Intent(app, ChatActivity::class.java), "hs_beacon_chat").setContentTitle("Plain").build()
        assertFalse(handler.updateActiveNotification(4, plain, NotificationCompat.Builder(app, "hs_beacon_chat"), message = "x", sender = handler.buildSummary()))
    }
}
