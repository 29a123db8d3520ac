package usecase

import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import sendmessage.SendMessageState
import store.DataStore

/**
 * The contact form from the stored configuration, starting from the saved draft, else from the
 * values the app gave.
 */
class LoadMessageFormUseCase(private val datastore: DataStore) {
    operator fun invoke() = SendMessageState.Form(
        config = datastore.getContactFormConfig(),
        prefill = datastore.savedContactFormDraft.takeUnless { it == EMPTY_PREFILLED_FORM } ?: datastore.prefillForm
    )
}
