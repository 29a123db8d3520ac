/*
 * Supplies the user-facing texts for the chat, messaging and help-article screens as plain
 * Strings, drawing on three sources: the app's string resources, label overrides held in a
 * LabelsConfigApi, and English literals written into the calls. Getters that go through
 * resolveLabel return the first non-blank of resource, API label and literal. The other getters
 * read a resource directly and never look at the labels. The labels start as a default
 * LabelsConfigApi, are replaced during construction from the DataStore's beacon config when that
 * config reports itself valid, and can be swapped later with setLabels. Getters that take a name
 * or file argument put it into the text, either through formatName or as a format argument to
 * Resources.getString.
 */
package app.presentation.common

import android.content.res.Resources
import androidx.annotation.StringRes
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.presentation.extensions.formatName
import com.melvinia.beacon.ui.R
import store.DataStore
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * datastore is a plain constructor parameter, not a property, so only the init block reads it and
 * it is not kept afterwards; resources is kept and read on every getter call.
 */
internal class LocalizedStrings(
  private val resources: Resources,
  datastore: DataStore
) {
  /**
   * Holds the API label set that the resolveLabel getters read on each call. It is declared above
   * the init block, so this default is assigned first and the config labels, when valid, overwrite
   * it afterwards.
   */
  private var labels = LabelsConfigApi()

  /**
   * Returns the given name when it has any non-whitespace character; for null, "" or "   " it
   * returns the resource text from getChatAgentNameIfMissing, so the name-templated getters that
   * call it never pass null on to formatName.
   */
  private fun resolveAgentNameOrDefault(name: String?): String = if (!name.isNullOrBlank()) {
    name
  } else {
    getChatAgentNameIfMissing()
  }

  // A non-blank local string resource wins over the API label; the hardcoded fallback is used when both are blank.
  private fun resolveLabel(apiString: String?, @StringRes resId: Int, fallbackString: String): String {
    // A resource id with no entry for the current configuration throws
    // Resources.NotFoundException; catching it turns that case into null, so the lookup moves on
    // to the API label instead of failing in the caller.
    val stringIfResIdExists = try {
      resources.getString(resId)
    } catch (e: Resources.NotFoundException) {
      null
    }

    // Worked cases: resource "Hi" and API "Hello" give "Hi"; resource "" or missing and API
    // "Hello" give "Hello"; resource missing and API "  " or null give fallbackString. The blank
    // checks do not trim the chosen value, so a literal such as "Received. " keeps its trailing
    // space.
    return when {
      !stringIfResIdExists.isNullOrBlank() -> stringIfResIdExists
      apiString.isNullOrBlank() -> fallbackString
      else -> apiString
    }
  }

  fun getChatbotGenericError(): String {
    return resolveLabel(labels.chatbotGenericErrorMessage, R.string.hs_beacon_chat_bot_generic_error, "Something went wrong sending your message, please try again in a few minutes.")
  }

  /**
   * Every resolveLabel getter pairs one LabelsConfigApi field, one resource id and one literal;
   * the literal only reaches the screen when both the resource and the API label are blank or
   * absent.
   */
  fun getWereHereToHelp(): String {
    return resolveLabel(labels.wereHereToHelp, R.string.hs_beacon_were_here_to_help, "Start a conversation")
  }

  /**
   * Read straight from resources without resolveLabel, so there is no API override and no literal
   * fallback, and a missing resource throws NotFoundException to the caller. getChatChannelId
   * reads this same resource.
   */
  fun getChatNotificationChannelId(): String {
    return resources.getString(R.string.hs_beacon_chat_notification_channel_id)
  }

  fun getAttachmentErrorText(): String {
    return resolveLabel(labels.attachmentErrorText, R.string.hs_beacon_sorry_attachment_failed, "There was a problem uploading your attachment. Please try again in a moment.")
  }

  fun getChatbotGreet(): String {
    return resolveLabel(labels.chatbotGreet, R.string.hs_beacon_chat_bot_greet, "Hi there! You can begin by asking your question below. Someone will be with you shortly.")
  }

  /**
   * A null or blank name is replaced first, then the same agent name is passed through formatName
   * on both the API label and the "{{ name }}" literal. If the hs_beacon_chat_rating_label
   * resource is non-blank, it is returned as it stands and the name is not applied to it.
   */
  fun getChatRatingLabel(name: String?): String {
    val agentName = resolveAgentNameOrDefault(name)
    return resolveLabel(labels.chatRatingLabel.formatName(agentName), R.string.hs_beacon_chat_rating_label, "How was your chat with {{ name }}?".formatName(agentName))
  }

  fun getConversationDefaultAgentName(): String {
    return resources.getString(R.string.hs_beacon_conversation_notification_default_agent_name)
  }

  fun getEmailLabel(): String {
    return resolveLabel(labels.emailLabel, R.string.hs_beacon_email_address, "Email address")
  }

  fun getChatbotInactivityPrompt() : String {
    return resolveLabel(labels.chatbotInactivityPrompt, R.string.hs_beacon_chat_bot_inactivity_prompt, "Since the chat has gone idle, I'll end this chat in a few minutes.")
  }

  fun getWhatMethodWorks() : String {
    return resolveLabel(labels.whatMethodWorks, R.string.hs_beacon_what_method_works, "What channel do you prefer?")
  }

  fun getConversationDefaultTitle() : String {
    return resources.getString(R.string.hs_beacon_conversation_notification_default_title)
  }

  fun getAttachmentSizeErrorText() : String {
    return resolveLabel(labels.attachmentSizeErrorText, R.string.hs_beacon_message_error_attachment_too_large, "Attachments may be no larger than 10MB")
  }

  fun getChatbotName(): String {
    return resolveLabel(labels.chatbotName, R.string.hs_beacon_chat_bot_name, "Help Bot")
  }

  /**
   * Unlike getChatRatingLabel and getChatEndedMessage, this getter does not check the name for
   * blank, so whatever string the caller passes goes to formatName unchanged.
   */
  fun getChatbotAgentDisconnectedMessage(name: String): String {
    return resolveLabel(
        labels.chatbotAgentDisconnectedMessage.formatName(name),
        R.string.hs_beacon_chat_bot_agent_disconnected_message,
        "{{ name }} has disconnected from the chat. It’s possible they lost their internet connection, so I’m looking for someone else to take over. Sorry for the delay!".formatName(name)
    )
  }

  fun getNotificationChannelId(): String {
    return resources.getString(R.string.hs_beacon_notification_channel_id)
  }

  fun getEmailValidationLabel(): String {
    return resolveLabel(labels.emailValidationLabel, R.string.hs_beacon_email_not_valid, "Please use a valid email address")
  }

  fun getChatbotPromptEmail(): String {
    return resolveLabel(labels.chatbotPromptEmail, R.string.hs_beacon_chat_bot_email_prompt, "Got it. Real quick, what’s your email address? We’ll use it for any follow-up messages.")
  }

  fun getYou(): String {
    return resolveLabel(labels.you, R.string.hs_beacon_you, "You")
  }

  fun getNotificationChannelName(): String {
    return resources.getString(R.string.hs_beacon_notification_channel_name)
  }

  fun getChatMinimizeLabel(): String {
    return resolveLabel(labels.beaconButtonChatMinimize, R.string.hs_beacon_chat_minimize, "Minimize chat")
  }

  fun getErrorConfig(): String {
    return resources.getString(R.string.hs_beacon_error_config)
  }

  /**
   * The field name is a format argument, so Resources.getString formats the resource with it in
   * the manner of String.format; if the resource has no matching specifier, the argument is
   * ignored.
   */
  fun getCustomFieldsRequired(fieldName: String): String {
    return resources.getString(R.string.hs_beacon_custom_fields_required, fieldName)
  }

  fun getNotificationDefaultUsersName(): String {
    return resources.getString(R.string.hs_beacon_notification_default_users_name)
  }

  fun getEndChatLabel(): String {
    return resolveLabel(labels.endChat, R.string.hs_beacon_chat_end, "End chat")
  }

  fun getErrorConfigTitle(): String {
    return resources.getString(R.string.hs_beacon_error_config_title)
  }

  fun getTooManyFilesError(): String {
    return resources.getString(R.string.hs_beacon_message_error_too_many_files)
  }

  fun getReceivedLabel(): String {
    return resolveLabel(labels.received, R.string.hs_beacon_received, "Received. ")
  }

  /**
   * Uses the same format-argument path as getCustomFieldsRequired, with the extension as the
   * argument; getInvalidExtensionError does the same with a different resource.
   */
  fun getInvalidAttachmentExtensionError(ext: String): String {
    return resources.getString(R.string.hs_beacon_message_error_invalid_attachment_extension, ext)
  }

  fun getConfirmEmailToViewConversations(): String {
    return resources.getString(R.string.hs_beacon_confirm_email_address_to_view_conversations)
  }

  fun getNoPreviousMessagesError(): String {
    return resources.getString(R.string.hs_beacon_message_error_no_previous_messages_found)
  }

  fun getRelatedArticles(): String {
    return resolveLabel(labels.relatedArticles, R.string.hs_beacon_related_articles, "Related Articles")
  }

  fun getCantFindAnyArticles(): String {
    return resolveLabel(labels.cantFindAnswer, R.string.hs_beacon_cant_find_any_articles, "We couldn't find any articles that match your question. Try searching a broader term or Get in Touch")
  }

  fun getContinueWriting(): String {
    return resolveLabel(labels.continueEditing, R.string.hs_beacon_continue_writing, "Continue writing…")
  }

  fun getReplySent(): String {
    return resources.getString(R.string.hs_beacon_reply_sent)
  }

  fun getEscalationQuestionFeedback(): String {
    return resolveLabel(labels.escalationQuestionFeedback, R.string.hs_beacon_escalation_question_feedback, "Did this answer your question?")
  }

  fun getContinueTo(): String {
    return resources.getString(R.string.hs_beacon_continue_to)
  }

  /**
   * Public, and also used by resolveAgentNameOrDefault, so changing this resource changes both its
   * direct result and the name inserted into the rating and ended-chat texts when no name is
   * given.
   */
  fun getChatAgentNameIfMissing(): String {
    return resources.getString(R.string.hs_beacon_chat_agent_name_if_missing)
  }

  fun getResponseTime(): String {
    return resolveLabel(labels.responseTime, R.string.hs_beacon_respond_within_hours, "We usually respond in a few hours")
  }

  fun getEscalationSearchText(): String {
    return resolveLabel(labels.escalationSearchText, R.string.hs_beacon_escalation_search_text, "Browse our help docs for an answer to your question")
  }

  fun getShowMoreConversations(): String {
    return resources.getString(R.string.hs_beacon_conversation_show_more)
  }

  fun getChatDownloadError(): String {
    return resources.getString(R.string.hs_beacon_chat_download_error)
  }

  fun getSearchLabel(): String {
    return resolveLabel(labels.searchLabel, R.string.hs_beacon_search, "Search")
  }

  fun getEscalationSearchTitle(): String {
    return resolveLabel(labels.escalationSearchTitle, R.string.hs_beacon_escalation_search_title, "Keep searching")
  }

  fun getCustomFieldDropdownLeaveBlank(): String {
    return resources.getString(R.string.hs_beacon_customfield_dropdown_leave_blank)
  }

  fun getImageAttachmentDownloadFailed(): String {
    return resources.getString(R.string.hs_beacon_chat_downloading_image_attachment_failed)
  }

  fun getSendMessageTitle(): String {
    return resolveLabel(labels.sendAMessage, R.string.hs_beacon_send_a_message_title, "Send a message")
  }

  fun getEscalationTalkText(): String {
    return resolveLabel(labels.escalationTalkText, R.string.hs_beacon_escalation_talk_text, "Talk with a friendly member of our support team")
  }

  fun getCustomFieldSelectOption(): String {
    return resources.getString(R.string.hs_beacon_customfield_select_option)
  }

  fun getImageAttachmentDownloading(): String {
    return resources.getString(R.string.hs_beacon_chat_downloading_image_attachment)
  }

  fun getSubjectLabel(): String {
    return resolveLabel(labels.subjectLabel, R.string.hs_beacon_subject, "Subject")
  }

  fun getEscalationTalkTitle(): String {
    return resolveLabel(labels.escalationTalkTitle, R.string.hs_beacon_escalation_talk_title, "Talk to us")
  }

  fun getChatEndedTitle(): String {
    return resources.getString(R.string.hs_beacon_chat_ended_title)
  }

  fun getReplyLabel(): String {
    return resolveLabel(labels.addReply, R.string.hs_beacon_reply, "Add a reply")
  }

  fun getChatTapToRetry(): String {
    return resources.getString(R.string.hs_beacon_chat_tap_to_retry)
  }

  fun getMessageLabel(): String {
    return resolveLabel(labels.messageLabel, R.string.hs_beacon_message, "How can we help?")
  }

  fun getDownloadingAttachmentError(filename: String): String {
    return resources.getString(R.string.hs_beacon_message_error_downloading_attachment, filename)
  }

  fun getEscalationThanksFeedback(): String {
    return resolveLabel(labels.escalationThanksFeedback, R.string.hs_beacon_escalation_thanks_feedback, "Thanks for the feedback")
  }

  fun getChatEndUnassignedDescription(): String {
    return resolveLabel(labels.chatEndUnassignedCalloutMessage, R.string.hs_beacon_chat_end_chat_description_unassigned, "It looks like nobody made it to your chat. We'll send you an email response as soon as possible.")
  }

  fun getAttachmentImageDownload(): String {
    return resources.getString(R.string.hs_beacon_chat_attachment_image_download)
  }

  fun getNameLabel(): String {
    return resolveLabel(labels.nameLabel, R.string.hs_beacon_name, "Name")
  }

  /**
   * The when branches are tested top to bottom, and SocketTimeoutException is a subclass of
   * IOException, so the timeout branch must stay above the IOException branch or timeouts would
   * come back as network errors. Retrofit's HttpException is not an IOException, so it reaches its
   * own branch, and any other Throwable gets the unknown-error text. For example, a
   * ConnectException gives hs_beacon_error_network.
   */
  fun getErrorForException(exception: Throwable): String {
    return when (exception) {
      is SocketTimeoutException -> R.string.hs_beacon_error_timeout
      is IOException -> R.string.hs_beacon_error_network
      is HttpException -> R.string.hs_beacon_error_server
      else -> R.string.hs_beacon_error_unknown
    }.let { resources.getString(it) }
  }

  fun getEscalationWhatNext(): String {
    return resolveLabel(labels.escalationWhatNext, R.string.hs_beacon_escalation_whats_next, "What next?")
  }

  fun getChatEndUnassignedHeading(): String {
    return resolveLabel(labels.chatEndUnassignedCalloutHeading, R.string.hs_beacon_chat_end_chat_unassigned_header, "Sorry about that")
  }

  /**
   * Replaces the whole label set at once. Each resolveLabel getter reads labels at call time, so
   * new values show from the next call, while strings already returned stay as they were.
   * Non-blank resources still win over these labels.
   */
  fun setLabels(labels: LabelsConfigApi) {
    this.labels = labels
  }

  fun getAttachmentUploadError(): String {
    return resources.getString(R.string.hs_beacon_chat_attachment_upload_error)
  }

  fun getOpenActivityNotFoundError(): String {
    return resources.getString(R.string.hs_beacon_error_open_activity_not_found)
  }

  /**
   * Like the other direct resources.getString getters, this ignores the labels entirely, so
   * setLabels and the config have no effect on its text.
   */
  fun getDiscardLabel(): String {
    return resources.getString(R.string.hs_beacon_discard)
  }

  fun getGetInTouchLabel(): String {
    return resolveLabel(labels.getInTouch, R.string.hs_beacon_get_in_touch, "Get in touch")
  }

  fun getChatHeadingSublabel(): String {
    return resolveLabel(labels.chatHeadingSublabel, R.string.hs_beacon_chat_heading_sublabel, "We’ll be with you soon")
  }

  fun getTryAgainLabel(): String {
    return resolveLabel(labels.tryAgain, R.string.hs_beacon_try_again, "Try again")
  }

  fun getChatAvailabilityChangeMessage(): String {
    return resolveLabel(labels.chatAvailabilityChangeMessage, R.string.hs_beacon_chat_availability_change_message, "Our team's availability has changed and there's no longer anyone available to chat. Send us a message instead and we'll get back to you.")
  }

  fun getNoTimeToWaitMessage(): String {
    return resolveLabel(labels.noTimeToWaitAround, R.string.hs_beacon_no_time_to_wait_around, "No time to wait around? We usually respond within a few hours")
  }

  fun getAddYourMessageHint(): String {
    return resolveLabel(labels.addYourMessageHere, R.string.hs_beacon_add_your_message_here, "Add your message here...")
  }

  fun getHowCanWeHelp(): String {
    return resolveLabel(labels.howCanWeHelp, R.string.hs_beacon_what_help_with, "How can we help?")
  }

  fun getChatHeadingTitle(): String {
    return resolveLabel(labels.chatHeadingTitle, R.string.hs_beacon_chat_heading, "Chat with our team")
  }

  fun getAttachmentDownloadingMessage(filename: String): String {
    return resources.getString(R.string.hs_beacon_attachment_downloading_please_wait, filename)
  }

  fun getChatButtonDescription(): String {
    return resolveLabel(labels.chatButtonDescription, R.string.hs_beacon_chat_button_description, "Talk to our team in real-time")
  }

  fun getNothingFoundLabel(): String {
    return resolveLabel(labels.nothingFound, R.string.hs_beacon_nothing_found, "Hmm…")
  }

  fun getDocsArticleErrorText(): String {
    return resolveLabel(labels.docsArticleErrorText, R.string.hs_beacon_error_article, "There was a problem retrieving this article. Please double-check your internet connection and try again.")
  }

  fun getSuggestedForYou(): String {
    return resolveLabel(labels.suggestedForYou, R.string.hs_beacon_suggested_for_you, "Instant Answers")
  }

  fun getMaxAttachmentsReachedError(): String {
    return resources.getString(R.string.hs_beacon_chat_max_attachments_reached)
  }

  fun getTryBroaderTermText(): String {
    return resolveLabel(labels.tryBroaderTerm, R.string.hs_beacon_article_search_empty_try_broader_term, "Try searching a broader term, or")
  }

  fun getChatButtonLabel(): String {
    return resolveLabel(labels.chatButtonLabel, R.string.hs_beacon_chat_button, "Chat")
  }

  fun getOpenUnknownError(): String {
    return resources.getString(R.string.hs_beacon_error_open_unknown)
  }

  fun getAnswersLabel(): String {
    return resolveLabel(labels.answer, R.string.hs_beacon_answers, "Answers")
  }

  fun getInvalidLinkTappedError(): String {
    return resources.getString(R.string.hs_beacon_message_error_invalid_link_tapped)
  }

  fun getChatMessageFailed(): String {
    return resources.getString(R.string.hs_beacon_chat_message_failed)
  }

  fun getUploadingAttachmentError(filename: String): String {
    return resources.getString(R.string.hs_beacon_message_error_uploading_attachment, filename)
  }

  fun getChatEmailHint(): String {
    return resources.getString(R.string.hs_beacon_chat_email_hint)
  }

  fun getPreviousMessages(): String {
    return resolveLabel(labels.previousMessages, R.string.hs_beacon_previous_messages, "Previous messages")
  }

  fun getArticleNotFoundGoBack(): String {
    return resources.getString(R.string.hs_beacon_error_article_not_found_go_back)
  }

  fun getJustNow(): String {
    return resolveLabel(labels.justNow, R.string.hs_beacon_just_now, "Just Now")
  }

  fun getChatRatingButtonLabel(): String {
    return resolveLabel(labels.chatRatingButton, R.string.hs_beacon_chat_rating_button, "Submit")
  }

  fun getViewAndUpdateMessage(): String {
    return resolveLabel(labels.viewAndUpdateMessage, R.string.hs_beacon_view_and_update, "You can view and update your message in")
  }

  fun getChatEndDialogHeader(): String {
    return resources.getString(R.string.hs_beacon_chat_end_chat_dialog_header)
  }

  fun getMarkAsReadActionLabel(): String {
    return resources.getString(R.string.hs_beacon_notification_mark_as_read_action_label)
  }

  fun getArticleErrorTitle(): String {
    return resources.getString(R.string.hs_beacon_error_article_error_title)
  }

  fun getLastUpdated(): String {
    return resolveLabel(labels.lastUpdated, R.string.hs_beacon_last_updated, "Last updated ")
  }

  fun getChatRatingCommentsPlaceholder(): String {
    return resolveLabel(labels.chatRatingCommentsPlaceholder, R.string.hs_beacon_chat_rating_comments_placeholder, "Any additional feedback?")
  }

  fun getInvalidExtensionError(ext: String): String {
    return resources.getString(R.string.hs_beacon_chat_attachment_invalid_extension_error, ext)
  }

  fun getChatEndWaitingMessage(): String {
    return resolveLabel(labels.chatEndWaitingCustomerMessage, R.string.hs_beacon_chat_end_waiting_message, "Your question has been added to our email queue and we'll get back to you shortly.")
  }

  fun getReplyActionLabel(): String {
    return resources.getString(R.string.hs_beacon_notification_reply_action_label)
  }

  fun getArticleNotFoundError(): String {
    return resources.getString(R.string.hs_beacon_error_article_not_found)
  }

  fun getLoadingMoreError(): String {
    return resources.getString(R.string.hs_beacon_error_loading_more)
  }

  fun getChatRatingSkipButton(): String {
    return resources.getString(R.string.hs_beacon_chat_rating_button_skip)
  }

  fun getWaitingForAnswer(): String {
    return resolveLabel(labels.waitingForAnAnswer, R.string.hs_beacon_waiting_answer, "Waiting for an answer")
  }

  fun getChatEndSuccessDescription(): String {
    return resolveLabel(labels.chatEndCalloutMessage, R.string.hs_beacon_chat_end_chat_description_success, "A copy of this conversation will land in your inbox shortly")
  }

  fun getAgentRepliedDefaultTitle(): String {
    return resources.getString(R.string.hs_beacon_chat_notification_agent_replied_default_title)
  }

  fun getAsk(): String {
    return resolveLabel(labels.ask, R.string.hs_beacon_ask, "Ask")
  }

  fun getMessageButtonLabel(): String {
    return resolveLabel(labels.messageButtonLabel, R.string.hs_beacon_message_button, "Message")
  }

  fun getChatEndCalloutLink(): String {
    return resolveLabel(labels.chatEndCalloutLink, R.string.hs_beacon_chat_end_call_out_link, "Return home")
  }

  /**
   * The name is used as given, without the blank-name default, and is applied through formatName
   * to both the API label and the literal.
   */
  fun getChatConnected(name: String): String {
    return resolveLabel(labels.chatConnected.formatName(name), R.string.hs_beacon_chat_connected, "Connected to {{ name }}".formatName(name))
  }

  fun getChatEndCalloutHeading(): String {
    return resolveLabel(labels.chatEndCalloutHeading, R.string.hs_beacon_chat_end_chat_header_success, "All done!")
  }

  fun getChatDefaultAgentName(): String {
    return resources.getString(R.string.hs_beacon_chat_notification_default_agent_name)
  }

  /**
   * Shares hs_beacon_nothing_found with getNothingFoundLabel, so whenever that resource is
   * non-blank both getters return it, and docsSearchEmptyText or this literal appears only when
   * the resource is blank or missing.
   */
  fun getDocsSearchEmptyText(): String {
    return resolveLabel(labels.docsSearchEmptyText, R.string.hs_beacon_nothing_found, "We couldn't find any articles that match your search.")
  }

  fun getMessageConfirmationText(): String {
    return resolveLabel(labels.messageConfirmationText,
        R.string.hs_beacon_estimated_usually_response, "You'll receive an email reply within a few hours.")
  }

  fun getViewConversationLabel() : String {
    return resources.getString(R.string.hs_beacon_chat_view_conversation)
  }

  fun getWeAreOnIt() : String {
    return resolveLabel(labels.weAreOnIt, R.string.hs_beacon_we_are_on_it, "We're on it!")
  }

  fun getInactivityNotificationTitle() : String {
    return resources.getString(R.string.hs_beacon_chat_notification_inactivity_title)
  }

  fun getAttachFileLabel(): String {
    return resolveLabel(labels.attachAFile, R.string.hs_beacon_add_attachment, "Attach a file")
  }

  fun getChatbotConfirmationMessage(): String {
    return resolveLabel(labels.chatbotConfirmationMessage, R.string.hs_beacon_chat_bot_confirm_message, "Thanks! Someone from our team will jump into the chat soon.")
  }

  /**
   * Follows the same path as getChatRatingLabel: the name is defaulted first, then formatName is
   * applied to the API label and the literal, but not to a non-blank resource.
   */
  fun getChatEndedMessage(name: String?) : String {
    val agentName = resolveAgentNameOrDefault(name)
    return resolveLabel(labels.chatEnded.formatName(agentName), R.string.hs_beacon_chat_ended, "{{ name }} ended the chat".formatName(agentName))
  }

  /**
   * Reads the same resource as getChatNotificationChannelId, so the two always return equal
   * strings.
   */
  fun getChatChannelId(): String {
    return resources.getString(R.string.hs_beacon_chat_notification_channel_id)
  }

  fun getDocsSearchErrorText(): String {
    return resolveLabel(labels.docsSearchErrorText, R.string.hs_beacon_error_article_search, "There was a problem retrieving articles. Please double-check your internet connection and try again.")
  }

  /**
   * Runs after the labels initializer because it comes later in the class body. If it were moved
   * above the labels declaration, that initializer would run afterwards and reset the labels to
   * the default.
   */
  init {
    val beaconConfig = datastore.beaconConfig

    // Labels are taken only when isValid() returns true; otherwise the default LabelsConfigApi
    // stays until setLabels is called, and the getters rely on resources and literals as
    // resolveLabel allows.
    if (beaconConfig.isValid()) {
      this.setLabels(beaconConfig.labels)
    }
  }
}
