package sendmessage

import base.State
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.model.PreFilledForm
import model.Attachment
import model.MissingFields

sealed class SendMessageState : State {

    /**
     * The contact form: its configuration, the values to start from, the attachments by name,
     * the custom field values by field id, and what is still missing.
     */
    data class Form(
        val config: ContactFormConfigApi,
        val prefill: PreFilledForm,
        val attachments: Map<String, Attachment> = emptyMap(),
        val customFieldValues: MutableMap<Int, String> = mutableMapOf(),
        val missingFields: MissingFields = MissingFields(),
        val isValid: Boolean = false
    ) : SendMessageState()

    data class MissingFieldsState(val value: MissingFields) : SendMessageState()
    object Submitting : SendMessageState()
    data class FormError(val error: Throwable) : SendMessageState()
    data class MessageSent(val conversationId: String) : SendMessageState()
}
