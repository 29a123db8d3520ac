/*
 * Checks a send action against the stored contact-form config. It returns a missing-fields state,
 * or posts the form and returns a sent state with the new conversation id. A successful send also
 * clears the saved draft and marks that conversations exist.
 */
package usecase

import base.State
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.ConversationRequest
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import model.Attachment
import model.MissingFields
import sendmessage.SendMessageAction
import sendmessage.SendMessageState
import store.DataStore
import validation.isValidEmail

/**
 * Sends the contact form as a new conversation, once every required field has a value.
 */
class SendMessageUseCase internal constructor(private val api: BeaconApi, private val datastore: DataStore) {

    suspend operator fun invoke(action: SendMessageAction.Send, attachments: List<Attachment>): State {
        val config = datastore.getContactFormConfig()
        // A field counts as missing only where it applies. Email must be a valid address, but only
        // for visitors. Name and subject count only when the config shows them, and custom fields
        // only when required. The message is checked every time.
        val missing = MissingFields(
            customFields = config.customFields.filter { it.required && action.customFields[it.id].isNullOrBlank() },
            email = datastore.isVisitor && !action.email.isValidEmail(),
            message = action.message.isBlank(),
            name = config.showName && action.name.isBlank(),
            subject = config.showSubject && action.subject.isBlank()
        )
        if (!missing.isValid) return SendMessageState.MissingFieldsState(missing)

        // Identified users send the stored email rather than what the form holds.
        val email = if (datastore.isVisitor) action.email else datastore.getEmail()
        val conversation = api.sendMessage(
            datastore.beaconId,
            ConversationRequest(action.name, email, action.subject, action.message,
                action.customFields.mapKeys { it.key.toString() }, attachments.map { it.id })
        )
        datastore.setSavedContactFormDraft(EMPTY_PREFILLED_FORM)
        datastore.hasPreviousConversations = true
        return SendMessageState.MessageSent(conversation.id)
    }
}
