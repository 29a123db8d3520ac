/*
 * Declares the persisted store that the SDK reads and writes through. It holds contact-form
 * prefill and draft, beacon and install ids, user identity and signature, session and special
 * attributes, the fetched beacon config and agents, push-token state and logging. The use cases
 * read the form config, draft, beacon id and email from it.
 */
package store

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle

/**
 * The SDK's settings and the user's identity, kept across launches.
 */
interface DataStore {
    val prefillForm: PreFilledForm
    /**
     * Separate from prefillForm: LoadMessageFormUseCase prefers this draft unless it equals
     * EMPTY_PREFILLED_FORM, and SendMessageUseCase sets it back to that value after a send.
     */
    val savedContactFormDraft: PreFilledForm
    fun setSavedContactFormDraft(value: PreFilledForm)
    fun clearPrefilledForm()

    val isPreviousMessagesEnabled: Boolean
    var hasPreviousConversations: Boolean
    var installId: String
    var beaconId: String
    val appId: String
    fun isIdentified(): Boolean
    var sessionAttributes: Map<String, String>
    fun clearSessionAttributes()
    fun setSignature(value: String)
    fun getSignature(): String

    val isMessagingEnabledInOverrides: Boolean
    val isMessagingEnabled: Boolean
    val authType: BeaconAuthType
    val companyName: String
    val isDocsEnabled: Boolean
    val docsBaseUrl: String
    val agents: List<BeaconAgent>
    fun setAgents(value: List<BeaconAgent>)
    val shouldDisplayPrefilledFields: Boolean
    fun getContactFormConfig(): ContactFormConfigApi
    fun getChatConfig(): ChatConfigApi

    fun setPushTokenRegistered(value: Boolean)
    fun isPushTokenRegistered(): Boolean
    var name: String?
    fun getEmail(): String
    fun setEmail(value: String)
    fun setSpecialUserAttributes(company: String?, jobTitle: String?, avatar: String?)
    var logsEnabled: Boolean
    fun setConfig(value: BeaconConfigApi)
    val beaconConfig: BeaconConfigApi
    var isVisitor: Boolean
    fun getPushToken(): String
    fun setPushToken(value: String)

    fun logout(invokedByDeveloper: Boolean)
    fun identify(email: String, name: String?)
    fun clearAll()
    fun getBeaconUser(): BeaconUser
    fun getArticleSuggestionsOverrides(): List<SuggestedArticle>
    fun setShouldIdentifyCustomer(value: Boolean)
    fun shouldIdentifyCustomer(): Boolean

    /**
     * What the User-Agent header starts with.
     */
    fun userAgentPrefix(): String
}
