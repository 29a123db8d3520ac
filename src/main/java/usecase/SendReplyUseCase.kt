package usecase

import base.State
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.ReplyRequest
import composereply.ComposeReplyState
import model.Attachment
import store.DataStore

class SendReplyUseCase internal constructor(private val api: BeaconApi, private val datastore: DataStore) {

    /**
     * A failed request comes back as an ErrorState, so the caller gets a State for both outcomes.
     */
    suspend fun execute(conversationId: String, message: String, attachments: List<Attachment>): State = try {
        api.sendReply(datastore.beaconId, conversationId, ReplyRequest(message, attachments.map { it.id }))
        ComposeReplyState.Sent
    } catch (e: Exception) {
        State.ErrorState(e)
    }
}
