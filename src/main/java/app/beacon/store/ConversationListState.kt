/*
 * Closed set of states for a conversation list, from initial and loading through refreshing and
 * idle.
 */
package app.beacon.store

import base.State
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

sealed class ConversationListState : State {
  object Initial : ConversationListState()
  object Loading : ConversationListState()
  data class Conversations(
      val convos: List<ConversationPreviewApi>,
      val hasMorePages: Boolean
  ) : ConversationListState()

  object Refreshing : ConversationListState()
  object Idle : ConversationListState()

  /**
   * Has the same fields as Conversations but is a separate type, so a later page can be told apart
   * from the first.
   */
  data class MoreConversations(
      val convos: List<ConversationPreviewApi>,
      val hasMorePages: Boolean
  ) : ConversationListState()
}
