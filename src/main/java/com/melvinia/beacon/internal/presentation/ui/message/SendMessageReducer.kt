/*
 * Turns send-message screen actions into screen states and effects. A single cached form, held in
 * `form`, is the source of truth. `loadForm` fills it once through a use case. Most edits,
 * validations and attachment changes then replace it with a modified copy and emit it with
 * `setState`. Loading, sending and uploading run on `ioContext` inside coroutines launched on
 * `uiContext`, so the form is updated back on the UI context. Actions that read `form` need a
 * completed load first, because the property is `lateinit`.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.net.Uri
import app.presentation.common.AttachmentHelper
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import store.DataStore
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.BeaconLogger
import model.Attachment
import model.MissingFields
import base.Action
import mvi.Effect
import base.State
import sendmessage.SendMessageAction
import sendmessage.SendMessageEffect
import sendmessage.SendMessageState
import store.StoreAction
import usecase.LoadMessageFormUseCase
import usecase.SaveDraftMessageFormUseCase
import usecase.SendMessageUseCase
import validation.isValidEmail

/**
 * `homeIsBackNav` decides which back effect is emitted. `uiContext` and `ioContext` default to the
 * Main and IO dispatchers and can be replaced through the constructor.
 */
internal class SendMessageReducer(
    private val homeIsBackNav: Boolean,
    private val datastore: DataStore,
    private val loadMessageFormUseCase: LoadMessageFormUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
    private val attachmentHelper: AttachmentHelper,
    private val saveDraftMessageFormUseCase: SaveDraftMessageFormUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    /**
     * Reading this before a load has succeeded throws `UninitializedPropertyAccessException`.
     */
    private lateinit var form: SendMessageState.Form

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        BeaconLogger.e(throwable, "BeaconSendMessageReducer CoroutineExceptionHandler Caught $throwable")
        // Whatever state was showing, Submitting included, is replaced by this error state.
        setState(State.ErrorState(throwable))
    }

    // Uncaught failures in launched work are logged and reported as an error state.
    private val scope = GlobalScope + exceptionHandler

    private fun saveDraft(draft: SendMessageAction.SaveDraft) {
        // While a send is in progress the draft is dropped; in any other state the draft value
        // goes straight to the use case.
        if (state !is SendMessageState.Submitting) saveDraftMessageFormUseCase(draft.value)
    }

    private fun sendMessage(
        action: SendMessageAction.Send
    ) {
        scope.launch(uiContext) {
            // Submitting is emitted before the send starts, so `saveDraft` ignores drafts until
            // the result state replaces it.
            setState(SendMessageState.Submitting)
            setState(
                withContext(ioContext) {
                    // The use case gets the whole Send action plus the attachments taken from the
                    // form's map as a list.
                    sendMessageUseCase(
                        action,
                        form.attachments.values.toList()
                    )
                }.let {
                    // A missing-fields result is merged into the cached form, and the form is
                    // shown again with its flags. Any other result is emitted as returned, and
                    // `form` stays unchanged.
                    when (it) {
                        is SendMessageState.MissingFieldsState -> {
                            form = form.copy(missingFields = it.value, isValid = it.value.isValid)
                            form
                        }
                        else -> it
                    }
                }
            )
        }
    }

    private fun removeAttachment(attachmentName: String) {
        // Removing a name that is not in the map leaves the attachments as they were, but the form
        // is still emitted.
        val map = form
            .attachments
            .toMutableMap()
            .also { it.remove(attachmentName) }
        form = form.copy(attachments = map)
        setState(form)
    }

    private fun applyValidation(
        isValid: Boolean,
        missingFields: MissingFields
    ) {
        // Every validator funnels through here, so the cached form and the emitted state always
        // carry the same `missingFields` and `isValid`.
        form = form.copy(missingFields = missingFields, isValid = isValid)
        setState(form)
    }

    private fun isFieldValid(field: CustomField, customFieldValue: CustomFieldValue): Boolean {
        // A field passes when it holds a non-empty value or is not required. For example, a
        // cleared optional field is valid, while a required field with an empty value is not.
        return (customFieldValue != emptyCustomFieldValue && customFieldValue.value.isNotEmpty()) || !field.required
    }

    private fun storeCustomFieldValue(field: CustomField, value: CustomFieldValue) {
        // Writes into the form's existing map, keyed by field id, without copying the form; a
        // later value for the same id overwrites the earlier one.
        form.customFieldValues[field.id] = value.value
    }

    private fun saveEmail(value: String) {
        // Strings that fail the email check are not stored, and nothing else happens.
        if (value.isValidEmail()) {
            datastore.setEmail(value)
        }
    }

    // Keeps the list of missing custom fields in step with the field's new value.
    private fun updateCustomFieldSelection(field: CustomField, value: CustomFieldValue) {
        storeCustomFieldValue(field, value)

        val isValid = isFieldValid(field, value)
        val fieldInvalid =
            form.missingFields.customFields.firstOrNull { invalidField -> invalidField.id == field.id }

        // Example: clearing a required field that is not yet listed adds it, and filling it later
        // removes it. Both null branches mean nothing changed, so the current `missingFields` are
        // reused below.
        val missingFields = if (isValid) {
            fieldInvalid?.let { field ->
                val list = form.missingFields.customFields.toMutableList()
                list.remove(field)
                form.missingFields.copy(customFields = list)
            }
        } else {
            if (fieldInvalid == null) {
                val list = form.missingFields.customFields.toMutableList()
                list.add(field)
                form.missingFields.copy(customFields = list)
            } else {
                null
            }
        }

        (missingFields ?: form.missingFields).let { applyValidation(isValid = it.isValid, missingFields = it) }
    }

    private fun validateEmail(value: String) {
        val missingFields = form.missingFields
        // Only visitors can have the email flagged; for non-visitors the flag is always cleared.
        val result = (datastore.isVisitor && !value.isValidEmail())
        val missingEmail = missingFields.copy(email = result)
        applyValidation(isValid = missingEmail.isValid, missingFields = missingEmail)
    }

    private fun emitAttachmentLimitState() {
        // Sent when the attach button is clicked, so the screen can decide whether to open the
        // picker.
        emitEffect(
            if (hasMaxAttachments()) SendMessageEffect.AttachmentLimitReached
            else SendMessageEffect.AttachmentLimitNotReached
        )
    }

    private fun validateMessage(value: String) {
        val missingFields = form.missingFields
        // Blank includes whitespace only, so "  " is flagged as missing.
        val result = value.isBlank()
        val missingMessage = missingFields.copy(message = result)
        applyValidation(isValid = missingMessage.isValid, missingFields = missingMessage)
    }

    private fun handleBackNavigation() {
        // BackToHome is emitted only when `homeIsBackNav` is true; otherwise the plain Back effect
        // is emitted.
        if (homeIsBackNav) emitEffect(SendMessageEffect.BackToHome(isBackEnabled = homeIsBackNav)) else emitEffect(
            SendMessageEffect.Back
        )
    }

    private fun validateName(value: String) {
        val missingFields = form.missingFields
        // The name counts as missing only when the form config shows the name field.
        val result = form.config.showName && value.isBlank()
        val missingName = missingFields.copy(name = result)
        applyValidation(isValid = missingName.isValid, missingFields = missingName)
    }

    private fun loadForm() {
        // After one successful load, LoadForm and RetryLoadForm re-emit the cached form without
        // calling the use case. After a failure `form` is still uninitialized, so a retry loads
        // again.
        if (this::form.isInitialized) {
            setState(form)
        } else {
            scope.launch(uiContext) {
                try {
                    setState(State.Loading)
                    form = withContext(ioContext) { loadMessageFormUseCase() }
                    setState(form)
                } catch (e: Throwable) {
                    // Load failures are caught here and become FormError, so they never reach the
                    // exception handler.
                    setState(SendMessageState.FormError(e))
                }
            }
        }
    }

    private fun validateSubject(value: String) {
        val missingFields = form.missingFields
        // The subject counts as missing only when the config shows it and the value is blank.
        val result = form.config.showSubject && value.isBlank()
        val missingSubject = missingFields.copy(subject = result)
        applyValidation(isValid = missingSubject.isValid, missingFields = missingSubject)
    }

    // At most three attachments can be added to a message.
    private fun hasMaxAttachments(): Boolean {
        // The count is the number of distinct filenames in the map.
        return form.attachments.size == 3
    }

    private fun handleSelectedAttachment(uri: Uri) {
        // The upload runs on ioContext and the form update on uiContext, with the other form
        // updates. Only AttachmentUploadException becomes an AttachmentError effect; other
        // failures reach the exception handler and end in ErrorState.
        scope.launch(uiContext) {
            try {
                val attachment = withContext(ioContext) { attachmentHelper.uploadAttachment(uri) }
                // Runs back on `uiContext` once the upload returns.
                addAttachment(attachment)
            } catch (e: AttachmentUploadException) {
                emitEffect(SendMessageEffect.AttachmentError(e))
            }
        }
    }

    private fun addAttachment(attachment: Attachment) {
        // Attachments are keyed by filename, so uploading "a.png" twice replaces the first entry
        // instead of adding a second one.
        val map = form.attachments.toMutableMap()
            .also { it[attachment.filename] = attachment }
        form = form.copy(attachments = map)
        setState(form)
    }

    override fun reduce(action: Action, previousState: State) {
        // `previousState` is not read. Unmatched actions, including any other StoreAction, reset
        // the screen to Idle.
        when (action) {
            is SendMessageAction.Close -> emitEffect(Effect.Close)
            is SendMessageAction.AttachmentSelected -> handleSelectedAttachment(uri = action.uri)
            is SendMessageAction.AttachmentClicked -> emitAttachmentLimitState()
            is SendMessageAction.RemoveAttachment -> removeAttachment(attachmentName = action.value)
            is SendMessageAction.LoadForm, is SendMessageAction.RetryLoadForm -> loadForm()
            is SendMessageAction.Send -> sendMessage(action = action)
            is SendMessageAction.NameChanged -> validateName(value = action.value)
            is SendMessageAction.SubjectChanged -> validateSubject(value = action.value)
            is SendMessageAction.MessageChanged -> validateMessage(value = action.value)
            is SendMessageAction.EmailChanged -> validateEmail(value = action.value)
            is SendMessageAction.BackNavigation -> handleBackNavigation()
            is SendMessageAction.BackPressed -> emitEffect(SendMessageEffect.BackToHome(isBackEnabled = homeIsBackNav))
            is SendMessageAction.CustomFieldChanged -> updateCustomFieldSelection(action.field, action.value)
            is SendMessageAction.SaveDraft -> saveDraft(action)
            is StoreAction.EmailUpdated -> saveEmail(action.value)
            else -> setState(State.Idle)
        }
    }
}
