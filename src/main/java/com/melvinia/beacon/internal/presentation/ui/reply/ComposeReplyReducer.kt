/*
 * Turns compose-reply actions into view states and effects for a single reply form. reduce sends
 * each action to a handler. The handlers share a cached form, which is built on the first
 * DraftRequested from the contact form config and the stored draft, and each handler replaces it
 * with a copy before passing it to setState. Attachment uploads and sends run in coroutines that
 * do the work on ioContext and update state on uiContext. The attachment handlers read form
 * without checking whether it exists, so DraftRequested must come before them.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import actions.ComposeReplyAction
import android.net.Uri
import model.Attachment
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import composereply.ComposeReplyEffect
import composereply.ComposeReplyState
import drafts.DraftsProvider
import app.presentation.common.AttachmentHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import logging.BeaconLogger
import base.Action
import base.State
import store.DataStore
import usecase.SendReplyUseCase

/**
 * uiContext and ioContext default to the Main and IO dispatchers, and the constructor can swap
 * either one.
 */
internal class ComposeReplyReducer(
  private val sendReplyUseCase: SendReplyUseCase,
  private val datastore: DataStore,
  private val draftsProvider: DraftsProvider,
  private val attachmentHelper: AttachmentHelper,
  private val uiContext: CoroutineContext = Dispatchers.Main,
  private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {
    private val emptyMessage = ""
    /**
     * This is true only while a send coroutine is running, from just before the Sending state
     * until the result arrives. draftChanged reads it to skip saving drafts during a send.
     */
    var sending = false
    private lateinit var originalDraft: String
    // Current form, reused when the draft is requested again
    private lateinit var form: ComposeReplyState.Form
    /**
     * Any exception that escapes a coroutine launched from coroutineScope is logged here and shown
     * as an ErrorState instead of an effect.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        BeaconLogger.e(throwable, "BeaconComposeReplyReducer CoroutineExceptionHandler Caught $throwable")
        setState(State.ErrorState(throwable))
    }
    private val coroutineScope = GlobalScope + exceptionHandler

    override fun reduce(
        action: Action,
        previousState: State
    ) {
        when (action) {
            is ComposeReplyAction.ValidateAttachments -> updateAttachmentLimit()
            is ComposeReplyAction.AttachmentSelected -> attachmentSelected(action.uri)
            is ComposeReplyAction.AttachmentRemoved -> removeAttachment(action.filename)
            is ComposeReplyAction.DraftRequested -> loadForm(action.conversationId)
            is ComposeReplyAction.MessageChanged -> updateMessage(action.message)
            is ComposeReplyAction.DraftChanged -> draftChanged(action.conversationId, action.draft)
            is ComposeReplyAction.SendReply -> sendReply(action.conversationId, action.message, action.attachments)
            else -> setState(State.Unhandled)
        }
    }

    private fun loadForm(conversationId: String) {
        // The form is built only once. Later DraftRequested actions re-emit the cached form, even
        // for a different conversationId, and do not read the draft again.
        if (::form.isInitialized) {
            setState(form)
        } else {
            val contactFormConfig = datastore.getContactFormConfig()
            this.originalDraft = draftsProvider.getDraft(conversationId)
            val hasContent = originalDraft.isNotEmpty()

            // The message starts empty and the stored draft goes in its own field. hasContent is
            // true only when that draft text is non-empty.
            form = ComposeReplyState.Form(contactFormConfig, emptyMessage, emptyMap(), hasContent, originalDraft)
            setState(form)
        }
    }

    private fun saveDraft(conversationId: String, draftText: String) {
        draftsProvider.saveDraft(conversationId, draftText)
        // Sending is enabled for non-blank draft text, or for the attachments the form holds.
        emitEffect(ComposeReplyEffect.SendEnabled(!draftText.isBlank() || ::form.isInitialized && form.attachments.isNotEmpty()))
    }

    private fun updateMessage(message: String) {
        if (::form.isInitialized) {
            val attachments = form.attachments.values.toList()
            val hasContent = hasContent(message, attachments)
            // Typing clears the form's draft field. hasContent also counts attachments, so a
            // message of "  " with one attachment still gives true.
            form = form.copy(message = message, hasContent = hasContent, draft = emptyMessage)
            setState(form)
        } else {
            // Form has not been loaded yet
            setState(State.NoForm)
        }
    }

    private fun updateAttachmentLimit() {
        emitEffect(
            if (attachmentsFull()) ComposeReplyEffect.AttachmentLimitReached
            else ComposeReplyEffect.AttachmentLimitNotReached
        )
    }

    // At most three attachments per reply
    private fun attachmentsFull() = form.attachments.size == 3

    private fun attachmentSelected(uri: Uri) {
        // uploadAttachment runs on ioContext; addAttachment runs on uiContext with the other form
        // updates. Only AttachmentUploadException becomes an effect; any other failure goes to
        // exceptionHandler.
        coroutineScope.launch(uiContext) {
            try {
                // A failure in the upload skips addAttachment, so the form stays unchanged.
                val attachment = withContext(ioContext) { attachmentHelper.uploadAttachment(uri) }
                addAttachment(attachment)
            } catch (e: AttachmentUploadException) {
                emitEffect(ComposeReplyEffect.AttachmentError(e))
            }
        }
    }

    private fun addAttachment(attachment: Attachment) {
        val currentForm = form
        val attachments = currentForm.attachments.toMutableMap()
        // Attachments are keyed by filename. A new upload with a filename that is already present
        // replaces the old entry, and the count does not grow.
        attachments[attachment.filename] = attachment

        val messageText = currentForm.message
        val hasContent = hasContent(messageText, attachments.values.toList())
        form = currentForm.copy(attachments = attachments, hasContent = hasContent)
        setState(form)
    }

    private fun removeAttachment(filename: String) {
        val currentForm = form
        val attachments = currentForm.attachments.toMutableMap()
        // If the filename is unknown, the map is left as it was, but the form is still copied and
        // emitted again.
        attachments.remove(filename)

        val messageText = currentForm.message
        val hasContent = hasContent(messageText, attachments.values.toList())
        form = currentForm.copy(attachments = attachments, hasContent = hasContent)
        setState(form)
    }

    private fun draftChanged(conversationId: String, draft: String) {
        if (sending) {
            // While a send is running, a draft change does not save anything and re-emits Sending
            // instead.
            setState(ComposeReplyState.Sending)
        } else {
            saveDraft(conversationId, draft)
        }
    }

    private fun sendReply(
        conversationId: String,
        message: String,
        attachments: List<Attachment>
    ) {
        // This checks the message and attachments carried by the action, not the form. For
        // example, a blank message with an empty list emits EmptyReply and launches nothing.
        if (!hasContent(message, attachments)) {
            emitEffect(ComposeReplyEffect.EmptyReply)
        } else {
            coroutineScope.launch(uiContext) {
                sending = true
                setState(ComposeReplyState.Sending)
                // The use case's result becomes the next state directly, so the use case decides
                // which state follows a send.
                val result = withContext(ioContext) { sendReplyUseCase.execute(conversationId, message, attachments) }
                sending = false
                setState(result)
            }
        }
    }

    private fun hasContent(
        message: String,
        attachments: List<Attachment>
    ): Boolean {
        // isBlank treats a message made only of whitespace as empty, so such a message counts as
        // content only when at least one attachment is present.
        return attachments.isNotEmpty() || !message.isBlank()
    }
}
