/*
 * Drives ChatAdapter inside a real RecyclerView under Robolectric with eleven chat items of every
 * kind. It checks which view holder each item gets, the text and visibility each row binds, and
 * which taps reach the open and failed-upload callbacks. It then submits a changed list and checks
 * that the same holders are rebound and that taps follow each item's new status.
 */
package app.chat.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.AssignedAgent
import app.chat.model.AttachmentUi
import app.chat.model.ChatEventUi
import app.chat.model.ChatItemUi
import app.chat.model.UnfurledMediaUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.await

@RunWith(RobolectricTestRunner::class)
class ChatAdapterTest {

    /**
     * isCustomer picks the customer-side rows, as the expected holder classes show.
     */
    private val agent = AssignedAgent("Ana Bell")
    private val customer = AssignedAgent("Cy", isCustomer = true)
    /**
     * Covers agent and customer messages, a typing indicator, a line item, documents and images, a
     * failed image, a failed local file and unfurled links, at positions 0 to 10.
     */
    private val items = listOf(
        ChatEventUi("1", ChatEventType.message, agent, "Hello, how can I help?"),
        ChatEventUi("2", ChatEventType.message, customer, "My order is late", ChatEventStatus.SENDING),
        ChatEventUi("3", ChatEventType.isTypingMessage, agent),
        ChatEventUi("4", ChatEventType.lineItem, agent, "Ana joined the chat"),
        AttachmentUi("5", agent, "invoice.pdf", "https://cdn.test/invoice.pdf", isImage = false),
        AttachmentUi("6", agent, "box.png", "https://cdn.test/box.png", isImage = true),
        AttachmentUi("7", customer, "receipt.pdf", "https://cdn.test/receipt.pdf", isImage = false),
        AttachmentUi("8", customer, "photo.jpg", "https://cdn.test/photo.jpg", isImage = true, status = ChatEventStatus.FAILED),
        AttachmentUi("9", customer, "broken.pdf", "file:///broken.pdf", isImage = false, isRemote = false, status = ChatEventStatus.FAILED),
        UnfurledMediaUi("10", agent, "Tracking", "Where your parcel is"),
        UnfurledMediaUi("11", customer, "Shop", "Our shop")
    )

    @Test
    fun `each item shows in a row of its kind, and taps reach the callbacks`() {
        val opened = mutableListOf<String>()
        val failed = mutableListOf<String>()
        val undelivered = mutableListOf<ChatItemUi>()
        val adapter = ChatAdapter(
            messageFailToDeliverCallback = { undelivered += it },
            onOpenAttachment = { opened += it.fileName },
            attachmentUploadFailsListener = { failed += it.fileName },
            onImageTap = { _, _ -> }
        )
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
        // Without an item animator, a changed item rebinds into the holder it already has rather
        // than a second one made for a change animation; the holder comparison at the end relies
        // on this.
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter; itemAnimator = null }
        fun layOut() {
            // An exact height of 20000 pixels lays out all eleven rows at once, so every position
            // has a holder to find.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 20000)
        }
        adapter.submitEvents(items)
        layOut()

        val holders = items.indices.map { list.findViewHolderForAdapterPosition(it)!! }
        assertEquals(
            listOf(AgentMessageViewHolder::class, CustomerMessageViewHolder::class, AgentMessageViewHolder::class, LineItemViewHolder::class,
                AgentAttachmentViewHolder::class, AgentImageViewHolder::class, CustomerAttachmentViewHolder::class, CustomerImageViewHolder::class,
                CustomerAttachmentViewHolder::class, UnfurledMediaViewHolder::class, CustomerUnfurledViewHolder::class),
            holders.map { it::class }
        )
        fun text(position: Int, id: Int) = holders[position].itemView.findViewById<TextView>(id)
        assertEquals("Hello, how can I help?", text(0, R.id.chatItemMessage).text.toString())
        assertEquals("My order is late", text(1, R.id.chatItemMessage).text.toString())
        // The typing item hides the message text and shows the loading dots.
        assertEquals(View.GONE to View.VISIBLE, text(2, R.id.chatItemMessage).visibility to holders[2].itemView.findViewById<View>(R.id.chatItemLoadingDots).visibility)
        assertEquals("Ana joined the chat", text(3, R.id.chatItemLineText).text)
        assertEquals("invoice.pdf", text(4, R.id.attachmentName).text)
        assertEquals("box.png", holders[5].itemView.findViewById<View>(R.id.chatItemImageAgent).contentDescription)
        assertEquals("receipt.pdf", text(6, R.id.attachmentName).text)
        assertEquals("photo.jpg", holders[7].itemView.findViewById<View>(R.id.chatItemImageCustomer).contentDescription)
        // The failed non-remote file shows the retry text, while the customer file at position 6,
        // given no status, hides it.
        assertEquals("Upload failed. Tap to retry", text(8, R.id.chatItemStatusText).text)
        assertEquals(View.GONE, text(6, R.id.chatItemStatusText).visibility)
        assertEquals("Tracking", text(9, R.id.chatItemUnfurledTitle).text)
        assertEquals("Our shop", text(10, R.id.chatItemUnfurledDescription).text)

        text(4, R.id.attachmentName).performClick()
        // Tapped twice, yet opened is expected to hold invoice.pdf once.
        text(4, R.id.attachmentName).performClick()
        // Tapping the rows of both failed uploads reports each to the failed-upload listener, in
        // tap order.
        holders[8].itemView.findViewById<View>(R.id.chatItemRootContainer).performClick()
        holders[7].itemView.findViewById<View>(R.id.chatItemRootContainer).performClick()
        assertEquals(listOf("invoice.pdf"), opened)
        assertEquals(listOf("broken.pdf", "photo.jpg"), failed)

        // The message is delivered with its final text, the typing agent sends a message, a sent
        // file fails and both failed uploads go through: each row shows its new item in the same holder.
        val delivered = items.toMutableList().apply {
            this[1] = ChatEventUi("2", ChatEventType.message, customer, "My order is late, order #12")
            this[2] = ChatEventUi("3", ChatEventType.message, agent, "Found it")
            this[6] = (this[6] as AttachmentUi).copy(status = ChatEventStatus.FAILED)
            this[7] = (this[7] as AttachmentUi).copy(status = ChatEventStatus.DELIVERED)
            this[8] = AttachmentUi("9", customer, "broken.pdf", "https://cdn.test/broken.pdf", isImage = false)
        }
        adapter.submitEvents(delivered)
        // The new list is applied asynchronously, so the test waits until currentList equals it
        // before laying out.
        await { adapter.currentList == delivered }
        layOut()
        // Ids are unchanged, so each position keeps its holder even where the item's type or
        // status changed.
        assertEquals(holders, items.indices.map { list.findViewHolderForAdapterPosition(it)!! })
        assertEquals("My order is late, order #12", text(1, R.id.chatItemMessage).text.toString())
        // Position 7 is now delivered and 8 is remote with no failure, so these taps are expected
        // to add nothing to failed.
        holders[7].itemView.findViewById<View>(R.id.chatItemRootContainer).performClick()
        holders[8].itemView.findViewById<View>(R.id.chatItemRootContainer).performClick()
        // The repaired file at 8 now opens, and the file at 6 that just failed reports receipt.pdf
        // as failed instead of opening.
        text(8, R.id.attachmentName).performClick()
        text(6, R.id.attachmentName).performClick()
        assertEquals(listOf("broken.pdf", "photo.jpg", "receipt.pdf"), failed)
        assertEquals(listOf("invoice.pdf", "broken.pdf"), opened)
    }
}
