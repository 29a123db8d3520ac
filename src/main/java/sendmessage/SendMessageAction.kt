/*
 * The user's inputs to the contact form screen: closing and back navigation, picking and removing
 * attachments, loading or reloading the form, field edits, saving a draft, and sending.
 */
package sendmessage

import android.net.Uri
import base.Action
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.model.PreFilledForm

sealed class SendMessageAction : Action {
    object Close : SendMessageAction()
    data class AttachmentSelected(val uri: Uri) : SendMessageAction()
    object AttachmentClicked : SendMessageAction()
    data class RemoveAttachment(val value: String) : SendMessageAction()
    object LoadForm : SendMessageAction()
    object RetryLoadForm : SendMessageAction()

    /**
     * The form as the user filled it in; custom field values by field id.
     */
    data class Send(
        val name: String,
        val email: String,
        val subject: String,
        val message: String,
        val customFields: Map<Int, String> = emptyMap()
    ) : SendMessageAction()

    data class NameChanged(val value: String) : SendMessageAction()
    data class SubjectChanged(val value: String) : SendMessageAction()
    data class MessageChanged(val value: String) : SendMessageAction()
    data class EmailChanged(val value: String) : SendMessageAction()
    object BackNavigation : SendMessageAction()
    object BackPressed : SendMessageAction()
    /**
     * Carries the field and its new typed value, while Send later gives custom values as strings
     * keyed by field id.
     */
    data class CustomFieldChanged(val field: CustomField, val value: CustomFieldValue) : SendMessageAction()
    /**
     * Carries all of the form's values at once as a PreFilledForm, the same type used to prefill
     * the form.
     */
    data class SaveDraft(val value: PreFilledForm) : SendMessageAction()
}
