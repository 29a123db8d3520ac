/*
 * Actions on a conversation's threads: loading it and further thread pages, marking a thread read,
 * downloading an attachment and handling link clicks.
 */
package app.beacon.store

import base.Action
import com.melvinia.beacon.internal.domain.model.BeaconAttachment

sealed class ThreadAction : Action {
  data class GetConversation(val conversationId: String) : ThreadAction()
  data class ThreadRead(val threadId: String) : ThreadAction()
  /**
   * The page number travels with the conversation id, so each further page is requested for one
   * conversation.
   */
  data class GetMoreConversationThreads(val conversationId: String, val page: Int) : ThreadAction()
  data class DownloadThreadAttachment(val conversationId: String, val attachment: BeaconAttachment) : ThreadAction()
  data class LinkClicked(val url: String, val linkedArticleUrls: Map<String, String>) : ThreadAction()
  object Empty : ThreadAction()
}
