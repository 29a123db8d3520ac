/*
 * Exercises the contact-form reducer and the reply reducer against a BackendStandIn server. The
 * @Before stores a config whose contact form shows name and subject and has custom field 1
 * required and field 2 optional. observed() records a reducer's states and unhandled effects, and
 * act() reduces an action against the current state and then drains the main looper. await is used
 * where an upload or post must come back first. To see the in-flight Submitting or Sending state,
 * a test calls reduce directly and runs a single main-looper task instead of draining.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import actions.ComposeReplyAction
import android.net.Uri
import android.os.Looper
import base.Action
import base.State
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.model.MessagingConfigApi
import com.melvinia.beacon.internal.data.remote.ConversationRequest
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import com.melvinia.beacon.model.PreFilledForm
import composereply.ComposeReplyEffect
import composereply.ComposeReplyState
import di.BeaconSettings
import drafts.DraftsProvider
import model.Attachment
import mvi.Effect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sendmessage.SendMessageAction
import sendmessage.SendMessageEffect
import sendmessage.SendMessageState
import store.DataStore
import stubs.BackendStandIn
import testing.await
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactFormTest {

    private val backend = BackendStandIn()
    private val koin get() = GlobalContext.get()
    private val datastore get() = koin.get<DataStore>()
    private val required = CustomField(1, required = true)
    private val optional = CustomField(2)
    private val seen = mutableListOf<State>()
    private val effects = mutableListOf<Effect>()

    @Before
    fun backend() {
        BeaconSettings.apiUrl = backend.url
        datastore.beaconId = backend.beaconId
        datastore.setConfig(BeaconConfigApi(id = backend.beaconId, messagingEnabled = true,
            messaging = MessagingConfigApi(contactForm = ContactFormConfigApi(showName = true, showSubject = true, customFields = listOf(required, optional)))))
    }

    @After
    fun close() = backend.close()

    /**
     * Generic over the reducer type, so the concrete reducer is returned for the calls that
     * follow.
     */
    private fun <R : BaseBeaconViewStateReducer> R.observed() = apply {
        states.observeForever { seen += it }
        events.observeForever { event -> event.getContentIfNotHandled()?.let(effects::add) }
    }

    /**
     * Reduces against the reducer's current state, so actions apply one after another; idling then
     * runs what the reduction posted to the main looper.
     */
    private fun BaseBeaconViewStateReducer.act(action: Action) {
        reduce(action, state)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Writes a known text into the app's cache directory, so the content the server receives can
     * be compared later.
     */
    private fun file(name: String) = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText("content of $name") })

    private fun form() = seen.last() as SendMessageState.Form

    @Test
    fun `the contact form loads, validates each field and counts attachments`() {
        // A draft stored before the reducer exists shows up as the form's prefilled message once
        // LoadForm has finished.
        datastore.setSavedContactFormDraft(PreFilledForm(message = "draft"))
        // The boolean passed here decides the back effect: with true, BackNavigation gives
        // BackToHome(true), and with false it gives Back, as checked at the end of this test.
        val reducer = koin.get<SendMessageReducer> { parametersOf(true) }.observed()
        reducer.act(SendMessageAction.LoadForm)
        await { seen.lastOrNull() is SendMessageState.Form }
        assertEquals("draft", form().prefill.message)

        reducer.act(SendMessageAction.NameChanged(" "))
        reducer.act(SendMessageAction.SubjectChanged(""))
        reducer.act(SendMessageAction.MessageChanged("  "))
        reducer.act(SendMessageAction.EmailChanged("not an email"))
        reducer.act(SendMessageAction.CustomFieldChanged(required, CustomFieldValue("")))
        reducer.act(SendMessageAction.CustomFieldChanged(optional, CustomFieldValue("")))
        // A blank or whitespace-only name and message, an empty subject and a malformed email are
        // each marked missing. Of the two empty custom fields, only the required one is listed.
        val missing = form().missingFields
        assertEquals(listOf(true, true, true, true), listOf(missing.name, missing.subject, missing.message, missing.email))
        assertEquals(listOf(required), missing.customFields)
        reducer.act(SendMessageAction.NameChanged("Ana"))
        reducer.act(SendMessageAction.SubjectChanged("Order"))
        reducer.act(SendMessageAction.MessageChanged("Late"))
        reducer.act(SendMessageAction.EmailChanged("ana@acme.test"))
        reducer.act(SendMessageAction.CustomFieldChanged(required, CustomFieldValue("42")))
        // Filling every marked field, with only the required custom field given a value, makes
        // both the form and its missing-fields record valid.
        assertTrue(form().isValid && form().missingFields.isValid)

        // The server numbers uploads a1, a2 and so on, and attachments are keyed by file name. The
        // second a.txt (upload a4) therefore replaces the first, and three entries remain.
        listOf("a.txt", "b.txt", "c.txt", "a.txt").forEachIndexed { index, name ->
            reducer.act(SendMessageAction.AttachmentSelected(file(name)))
            await { form().attachments[name]?.id == "a${index + 1}" }
        }
        assertEquals(3, form().attachments.size)
        // Clicking to attach with three attachments gives AttachmentLimitReached. After a.txt is
        // removed, the same click gives AttachmentLimitNotReached, and an .exe file then gives
        // AttachmentError as the third effect.
        reducer.act(SendMessageAction.AttachmentClicked)
        reducer.act(SendMessageAction.RemoveAttachment("a.txt"))
        reducer.act(SendMessageAction.AttachmentClicked)
        assertEquals(setOf("b.txt", "c.txt"), form().attachments.keys)
        reducer.act(SendMessageAction.AttachmentSelected(file("tool.exe")))
        await { effects.size == 3 }
        assertEquals(listOf(SendMessageEffect.AttachmentLimitReached, SendMessageEffect.AttachmentLimitNotReached), effects.take(2))
        assertTrue(effects[2] is SendMessageEffect.AttachmentError)

        // BackNavigation and Close on this reducer, then BackNavigation on one made with false,
        // give the three effects that follow the attachment ones.
        reducer.act(SendMessageAction.BackNavigation)
        reducer.act(SendMessageAction.Close)
        koin.get<SendMessageReducer> { parametersOf(false) }.observed().act(SendMessageAction.BackNavigation)
        assertEquals(listOf(SendMessageEffect.BackToHome(true), Effect.Close, SendMessageEffect.Back), effects.drop(3))
    }

    @Test
    fun `sending marks missing fields, then posts the conversation with its attachment`() {
        val reducer = koin.get<SendMessageReducer> { parametersOf(true) }.observed()
        reducer.act(SendMessageAction.LoadForm)
        await { seen.lastOrNull() is SendMessageState.Form }
        reducer.act(SendMessageAction.AttachmentSelected(file("receipt.txt")))
        await { form().attachments.isNotEmpty() }

        // Sending with an empty message returns to the form with message marked missing and name
        // not.
        reducer.act(SendMessageAction.Send("Ana", "ana@acme.test", "Order", "", mapOf(1 to "42")))
        await { seen.last() is SendMessageState.Form }
        assertTrue(form().missingFields.message && !form().missingFields.name)

        // The draft saved before sending is the one kept. Once one main-looper task has shown
        // Submitting, a further SaveDraft leaves the stored draft unchanged.
        reducer.act(SendMessageAction.SaveDraft(PreFilledForm(message = "before")))
        reducer.reduce(SendMessageAction.Send("Ana", "ana@acme.test", "Order", "Late", mapOf(1 to "42")), reducer.state)
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(SendMessageState.Submitting, reducer.state)
        reducer.reduce(SendMessageAction.SaveDraft(PreFilledForm(message = "while sending")), reducer.state)
        assertEquals("before", datastore.savedContactFormDraft.message)

        // The first conversation on a fresh server gets id c1. Its request carries the custom
        // field key as a string and the id a1 of the only upload, whose multipart part the server
        // stored as the file's text.
        await { seen.last() is SendMessageState.MessageSent }
        assertEquals(SendMessageState.MessageSent("c1"), seen.last())
        assertEquals(ConversationRequest("Ana", "ana@acme.test", "Order", "Late", mapOf("1" to "42"), listOf("a1")), backend.conversations["c1"]!!.request)
        assertEquals("content of receipt.txt", backend.attachments["receipt.txt"])
    }

    @Test
    fun `a reply keeps its draft, counts its content and is posted`() {
        // Conversation c7 exists on the server, so replies to it are accepted; c404 does not
        // exist, and sending to it later gives a 404 and an ErrorState.
        backend.conversations["c7"] = BackendStandIn.Conversation(ConversationRequest("", "", "", "", emptyMap(), emptyList()))
        koin.get<DraftsProvider>().saveDraft("c7", "half written")
        val reducer = koin.get<ComposeReplyReducer>().observed()
        // Asking for c7's draft and then for c8's both give a form holding "half written", the
        // draft saved for c7.
        reducer.act(ComposeReplyAction.DraftRequested("c7"))
        reducer.act(ComposeReplyAction.DraftRequested("c8"))
        val loaded = seen.filterIsInstance<ComposeReplyState.Form>()
        assertEquals(listOf("half written", "half written"), loaded.map { it.draft })
        assertTrue(loaded.last().hasContent)

        // A whitespace-only message counts as no content. An attachment counts once its upload
        // returns, and removing it takes the content away again.
        reducer.act(ComposeReplyAction.MessageChanged(" "))
        assertFalse((seen.last() as ComposeReplyState.Form).hasContent)
        reducer.act(ComposeReplyAction.AttachmentSelected(file("log.txt")))
        await { (seen.last() as ComposeReplyState.Form).hasContent }
        reducer.act(ComposeReplyAction.AttachmentRemoved("log.txt"))
        assertFalse((seen.last() as ComposeReplyState.Form).hasContent)

        // A blank reply with no attachments gives only the EmptyReply effect, and it is not
        // posted, since c7 ends up with a single reply.
        reducer.act(ComposeReplyAction.SendReply("c7", " ", emptyList()))
        assertEquals(listOf<Effect>(ComposeReplyEffect.EmptyReply), effects)

        // After one main-looper task the state is Sending, and a DraftChanged made then leaves the
        // stored draft as it was.
        reducer.reduce(ComposeReplyAction.SendReply("c7", "Thanks", listOf(Attachment("a9", "log.txt"))), reducer.state)
        shadowOf(Looper.getMainLooper()).runOneTask()
        seen.clear()
        reducer.act(ComposeReplyAction.DraftChanged("c7", "more"))
        assertEquals(listOf<State>(ComposeReplyState.Sending), seen.take(1))
        assertEquals("half written", koin.get<DraftsProvider>().getDraft("c7"))
        // The one reply on the server carries the sent text and the attachment id a9 that was
        // given to it.
        await { seen.last() == ComposeReplyState.Sent }
        assertEquals("Thanks" to listOf("a9"), backend.conversations["c7"]!!.replies.single().let { it.message to it.attachments })

        // After a failed send to an unknown conversation, draft changes are saved again.
        reducer.act(ComposeReplyAction.SendReply("c404", "Hello?", emptyList()))
        await { seen.last() is State.ErrorState }
        reducer.act(ComposeReplyAction.DraftChanged("c7", "after the failure"))
        assertEquals("after the failure", koin.get<DraftsProvider>().getDraft("c7"))
    }
}
