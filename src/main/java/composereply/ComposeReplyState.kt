/*
 * The reply screen's states: editing the form (its config, text, attachments keyed by string,
 * whether it has content, and the draft), then sending, then sent.
 */
package composereply

import base.State
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import model.Attachment

sealed class ComposeReplyState : State {
    data class Form(
        val contactFormConfig: ContactFormConfigApi,
        val message: String,
        val attachments: Map<String, Attachment>,
        val hasContent: Boolean,
        val draft: String
    ) : ComposeReplyState()

    object Sending : ComposeReplyState()
    object Sent : ComposeReplyState()
}
