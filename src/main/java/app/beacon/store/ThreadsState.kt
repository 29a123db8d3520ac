package app.beacon.store

import base.State
import thread.ConversationThread

sealed class ThreadsState : State {
  /**
   * Extends State.ErrorState rather than ThreadsState, so a when over ThreadsState subclasses
   * never matches it.
   */
  class ThreadsError(error: Throwable) : State.ErrorState(error)
  // The nested class shadows the model's simple name, so the model type is written out in full.
  data class Conversation(val conversation: model.Conversation) : ThreadsState()
  data class MoreThreads(
      val threads: List<ConversationThread>,
      val hasMoreThreads: Boolean
  ) : ThreadsState()
}
