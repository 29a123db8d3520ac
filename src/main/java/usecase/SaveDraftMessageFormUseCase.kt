/*
 * Stores the contact-form draft that LoadMessageFormUseCase later prefers over the app's prefill.
 */
package usecase

import com.melvinia.beacon.model.PreFilledForm
import store.DataStore

class SaveDraftMessageFormUseCase(private val datastore: DataStore) {
    operator fun invoke(value: PreFilledForm) = datastore.setSavedContactFormDraft(value)
}
