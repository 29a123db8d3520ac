/*
 * Stores the Beacon SDK's state in SharedPreferences: the user's identity and attributes, session
 * attributes, the fetched config and its overrides, agents, form drafts, push token and several
 * flags. Structured values are kept as JSON strings converted through JsonConverter, and each
 * reader falls back to a default when its key is blank or parses to null. Construction first
 * ensures an install id exists, then compares the stored SDK version with the running one and
 * hands the store to the upgrade callback on an upgrade. Identity setters go through
 * saveValueAndRequireIdentify, so each such change also raises the should-identify flag, and
 * switching to a different beaconId drops the stored agents and config.
 */
package app.beacon.datastore

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.core.util.SDKInformation
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import json.JsonParser
import store.DataStore
import logging.BeaconLogger
import util.getString
import util.getStringOrDefault
import util.EmailValidator
import identifier.UuidGenerator

/**
 * Every collaborator except prefs has a default, so tests can swap the attribute cleaner,
 * special-attribute validator, upgrade callback or id generator while production code passes only
 * the preferences.
 */
internal class BeaconPreferencesStore(
    private val prefs: SharedPreferences,
    private val sessionAttributeMapCleaner: SessionAttributeMapCleaner = SessionAttributeMapCleaner(),
    private val userSpecialAttributesValidator: UserSpecialAttributesValidator = UserSpecialAttributesValidator(
        SpecialAttributeValidatorFactory.createValidator()
    ),
    private val sdkUpgradeCallback: SdkUpgradeCallback = ResetConfigUpgradeCallback(),
    private val parser: JsonParser = JsonConverter,
    private val uuidIdGenerator: UuidGenerator = UuidGenerator()
) : DataStore {
    override val prefillForm: PreFilledForm
        get() {
            // A blank stored string counts as absent; both that case and a null parse result yield
            // EMPTY_PREFILLED_FORM, so callers never get null.
            return prefs.getString(KEY_PREFILLED_FORM).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapter(PreFilledForm::class.java).fromJson(it)
            } ?: EMPTY_PREFILLED_FORM
        }

    fun setPrefillForm(value: PreFilledForm) {
        val json = JsonConverter.jsonAdapter(PreFilledForm::class.java).toJson(value)

        prefs.edit()
            .putString(KEY_PREFILLED_FORM, json)
            .apply()
    }

    /**
     * The draft lives under its own key, apart from the prefill form, so logout can reset the
     * draft while leaving the prefill form alone.
     */
    override val savedContactFormDraft: PreFilledForm
        get() {
            return prefs.getString(KEY_SAVED_CONTACT_FORM_DRAFT).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapter(PreFilledForm::class.java).fromJson(it)
            } ?: EMPTY_PREFILLED_FORM
        }

    override fun setSavedContactFormDraft(value: PreFilledForm) {
        val json = JsonConverter.jsonAdapter(PreFilledForm::class.java).toJson(value)

        prefs.edit()
            .putString(KEY_SAVED_CONTACT_FORM_DRAFT, json)
            .apply()
    }

    /**
     * Writes the empty form instead of removing the key; the getter returns EMPTY_PREFILLED_FORM
     * in either case.
     */
    override fun clearPrefilledForm() {
        setPrefillForm(EMPTY_PREFILLED_FORM)
    }

    /**
     * Runs after the constructor properties are set, which both calls need: the install id comes
     * from uuidIdGenerator, and the upgrade path passes this store to sdkUpgradeCallback, whose
     * default ResetConfigUpgradeCallback only calls setConfig.
     */
    init {
        ensureInstallId()
        checkSdkUpgrade()
    }

    /**
     * Generates an id only when none is stored, so an existing install keeps its id across
     * launches; clearAll blanks the id and then calls this to get a fresh one.
     */
    fun ensureInstallId() {
        if (installId.isEmpty()) {
            installId = uuidIdGenerator.generate()
        }
    }

    private fun markIdentifyRequired() {
        setShouldIdentifyCustomer(true)
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does for null, and the
     * flag is raised in a second, separate apply.
     */
    private fun saveValueAndRequireIdentify(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
        markIdentifyRequired()
    }

    // Runs the upgrade callback when the stored SDK version is older than this one
    private fun checkSdkUpgrade() {
        // A fresh install has no stored version, so SdkVersion.DEFAULT stands in as the previous
        // one and decides whether the callback fires on first launch.
        val previousSdkVersion = loadSdkVersion()
        val currentSdkVersion = SdkVersion(SDKInformation.VERSION_NAME)

        VersionUpgradeChecker.runIfUpgraded(previousSdkVersion, currentSdkVersion) {
            sdkUpgradeCallback.upgrade(this)
        }

        // Saved on every construction, so the callback fires once per upgrade, and a downgrade
        // simply overwrites the stored version without a callback.
        saveSdkVersion(currentSdkVersion)
    }

    /**
     * Called from the beaconId setter only when the id changes; config is replaced by
     * invalidBeacon, the same placeholder the config getter returns when nothing is stored.
     */
    private fun resetConfiguration() {
        // agents and config belong to the previous Beacon, so both are dropped
        setAgents(emptyList())

        setConfig(invalidBeacon)
    }

    private fun loadSdkVersion(): SdkVersion {
        val sdkVersion =
            prefs.getStringOrDefault(KEY_SDK_VERSION, SdkVersion.DEFAULT.value)
        return SdkVersion(sdkVersion)
    }

    private fun saveSdkVersion(value: SdkVersion) {
        prefs.edit().putString(KEY_SDK_VERSION, value.value).apply()
    }


    /**
     * Read from the overrides alone, not from the fetched config.
     */
    override val isPreviousMessagesEnabled: Boolean
        get() = configOverrides.enablePreviousMessages


    override var hasPreviousConversations: Boolean
        get() {
            return prefs.getBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, false)
        }
        set(value) {
            prefs.edit()
                .putBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, value)
                .apply()
        }

    override var installId: String
        get() = prefs.getString(KEY_INSTALL_ID)
        set(value) {
            prefs.edit().putString(KEY_INSTALL_ID, value).apply()
        }

    override var beaconId: String
        get() = prefs.getString(KEY_BEACON_ID)
        set(value) {
            // Read before writing so the comparison sees the previous id; for example, "A" to "B"
            // empties agents and sets config to invalidBeacon, while "A" to "A" keeps both.
            val oldBeaconId = this.beaconId

            prefs.edit()
                .putString(KEY_BEACON_ID, value)
                .apply()

            if (oldBeaconId != value) {
                resetConfiguration()
            }
        }

    fun setAppId(value: String) {
        prefs.edit().putString(KEY_APP_ID, value).apply()
    }

    override val appId: String
        get() {
            return prefs.getString(KEY_APP_ID)
        }

    /**
     * Only a non-empty stored email counts; setEmail removes the key for blank input and refuses
     * invalid addresses, so through this class only a validated email makes this true.
     */
    override fun isIdentified(): Boolean = getEmail().length > 0

    /**
     * Not sanitised, unlike sessionAttributes, and each write raises the should-identify flag;
     * toMap hands the caller a copy rather than the parsed map itself.
     */
    var userAttributes: Map<String, String>
        get() {
            return prefs.getString(KEY_USER_ATTRS).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapterWithArgs(Map::class.java, String::class.java,
                    String::class.java).fromJson(it) as Map<String, String>?
            }.orEmpty().toMap()
        }
        set(value) {
            val json = JsonConverter.jsonAdapterWithArgs(Map::class.java,
                String::class.java,
                String::class.java)
                .toJson(value)
            saveValueAndRequireIdentify(KEY_USER_ATTRS, json)
        }

    /**
     * Writes never raise the should-identify flag; entries pass through SessionAttributeMapCleaner
     * first, so what is read back can be smaller than what was set, e.g. an entry with a blank key
     * is dropped.
     */
    override var sessionAttributes: Map<String, String>
        get() {
            return prefs.getString(KEY_SESSION_ATTRS).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapterWithArgs(Map::class.java,
                    String::class.java,
                    String::class.java).fromJson(it) as Map<String, String>?
            }.orEmpty().toMap()
        }
        set(value) {
            val cleanSessionAttributes = sessionAttributeMapCleaner.sanitize(value)

            val json = JsonConverter.jsonAdapterWithArgs(Map::class.java,
                String::class.java,
                String::class.java)
                .toJson(cleanSessionAttributes)

            prefs.edit().putString(KEY_SESSION_ATTRS, json).apply()
        }

    /**
     * Goes through the setter, so an empty JSON object is stored rather than the key being
     * removed.
     */
    override fun clearSessionAttributes() {
        sessionAttributes = HashMap()
    }

    override fun setSignature(value: String) {
        prefs.edit().putString(KEY_SIGNATURE, value).apply()
    }

    override fun getSignature(): String {
        return prefs.getString(KEY_SIGNATURE)
    }

    /**
     * A missing override means enabled: null maps to true.
     */
    override val isMessagingEnabledInOverrides: Boolean
        get() = configOverrides.messagingEnabled ?: true

    /**
     * Unlike the override-only check above, this reads the merged config.
     */
    override val isMessagingEnabled: Boolean
        get() = beaconConfig.messagingEnabled

    override val authType: BeaconAuthType
        get() = beaconConfig.messaging.authType

    /**
     * Taken from the raw stored config, so overrides do not apply here.
     */
    override val companyName: String
        get() = config.companyName

    override val isDocsEnabled: Boolean
        get() = beaconConfig.docsEnabled

    override val docsBaseUrl: String
        get() = beaconConfig.docsConfig.baseDocsUrl

    override val agents: List<BeaconAgent>
        get() {
            return prefs.getString(KEY_AGENTS).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapterWithArgs(List::class.java,
                    BeaconAgent::class.java).fromJson(it) as List<BeaconAgent>?
            }.orEmpty()
        }

    override fun setAgents(value: List<BeaconAgent>) {
        val json = JsonConverter.jsonAdapterWithArgs(List::class.java,
            BeaconAgent::class.java).toJson(value)
        prefs.edit().putString(KEY_AGENTS, json).apply()
    }

    /**
     * Defaults to true when the key is absent.
     */
    override val shouldDisplayPrefilledFields: Boolean
        get() = prefs.getBoolean(KEY_SHOW_PREFILLED_CUSTOM_FIELDS, true)

    override fun getContactFormConfig(): ContactFormConfigApi {
        return beaconConfig.messaging.contactForm
    }

    override fun getChatConfig(): ChatConfigApi {
        return beaconConfig.messaging.chat
    }


    override fun setPushTokenRegistered(value: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_TOKEN_REGISTERED, value).apply()
    }

    override fun isPushTokenRegistered(): Boolean {
        return prefs.getBoolean(KEY_PUSH_TOKEN_REGISTERED, false)
    }

    /**
     * Setting null removes the key and setting "" stores an empty string; both raise the
     * should-identify flag.
     */
    override var name: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) {
            saveValueAndRequireIdentify(KEY_NAME, value)
        }

    override fun getEmail(): String {
        return prefs.getString(KEY_EMAIL)
    }

    /**
     * Three outcomes: blank input removes the key without raising the should-identify flag, a
     * valid address is stored and raises it, and an invalid one is only logged, leaving any
     * earlier email in place.
     */
    override fun setEmail(value: String) {
        if (value.isBlank()) {
            prefs.edit().remove(KEY_EMAIL).apply()
            BeaconLogger.info("Email is empty/blank so removing")
        } else if (EmailValidator.isValid(value)) {
            saveValueAndRequireIdentify(KEY_EMAIL, value)
        } else {
            BeaconLogger.info("Email: $value *not* saved as was invalid")
        }
    }

    /**
     * Company and job title are cut to 60 characters; an avatar that fails validation becomes
     * null, which removes any stored avatar.
     */
    override fun setSpecialUserAttributes(company: String?, jobTitle: String?, avatar: String?) {
        val checkResult = userSpecialAttributesValidator.check(company, jobTitle, avatar)

        // no need to mark identify required as these setters will mark dirty.
        this.company = checkResult.validCompany
        this.jobTitle = checkResult.validJobTitle
        this.avatar = checkResult.validAvatarURL
    }

    var company: String?
        get() = prefs.getString(KEY_COMPANY, null)
        set(value) {
            saveValueAndRequireIdentify(KEY_COMPANY, value)
        }

    var jobTitle: String?
        get() = prefs.getString(KEY_JOB_TITLE, null)
        set(value) {
            saveValueAndRequireIdentify(KEY_JOB_TITLE, value)
        }

    var avatar: String?
        get() {
            return prefs.getString(KEY_AVATAR, null)
        }
        set(value) {
            saveValueAndRequireIdentify(KEY_AVATAR, value)
        }

    override var logsEnabled: Boolean
        get() {
            return prefs.getBoolean(KEY_LOGS_ENABLED, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_LOGS_ENABLED, value).apply()
        }

    val configOverrides: BeaconConfigOverrides
        get() {
            return prefs.getString(KEY_CONFIG_OVERRIDES).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapter(BeaconConfigOverrides::class.java).fromJson(it)
            } ?: emptyBeaconConfigOverrides()
        }

    /**
     * invalidBeacon is the placeholder both for a missing config and after resetConfiguration or
     * an SDK upgrade.
     */
    val config: BeaconConfigApi
        get() {
            return prefs.getString(KEY_CONFIG).takeUnless { it.isBlank() }?.let {
                JsonConverter.jsonAdapter(BeaconConfigApi::class.java).fromJson(it)
            } ?: invalidBeacon
        }

    /**
     * commit writes synchronously, so the config is persisted before this returns, unlike the
     * apply used elsewhere; the annotation silences the lint warning about commit.
     */
    @SuppressLint("ApplySharedPref")
    override fun setConfig(value: BeaconConfigApi) {
        val json = JsonConverter.jsonAdapter(BeaconConfigApi::class.java).toJson(value)
        prefs.edit().putString(KEY_CONFIG, json).commit()
    }

    /**
     * Rebuilt on every access, parsing both the config JSON and the overrides JSON each time, so
     * every property that reads beaconConfig pays that cost.
     */
    override val beaconConfig: BeaconConfigApi
        get() = config.withOverrides(configOverrides)

    /**
     * A fresh or cleared store counts as a visitor until identify sets this to false.
     */
    override var isVisitor: Boolean
        get() {
            return prefs.getBoolean(KEY_IS_VISITOR, true)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_IS_VISITOR, value).apply()
        }

    override fun getPushToken(): String {
        return prefs.getString(KEY_PUSH_TOKEN)
    }

    override fun setPushToken(value: String) {
        prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()
    }

    /**
     * Name and email are wiped only for a visitor when the developer calls logout; an identified
     * user keeps both, while the saved contact-form draft is always cleared. Name becomes ""
     * rather than null and raises the should-identify flag.
     */
    override fun logout(invokedByDeveloper: Boolean) {
        if (isVisitor && invokedByDeveloper) {
            name = ""
            setEmail("")
        }
        setSavedContactFormDraft(EMPTY_PREFILLED_FORM)
    }

    /**
     * The signature check compares against the currently stored email and runs before setEmail, so
     * the signature is cleared even if setEmail then rejects the new address and keeps the old
     * one.
     */
    override fun identify(email: String, name: String?) {
        isVisitor = false
        this.name = name

        val oldEmail = getEmail()

        if (oldEmail != email && getSignature().isNotEmpty()) {
            BeaconLogger.info("The signature associated with the previous Email: $oldEmail has been removed")
            setSignature("")
        }

        setEmail(email)

    }

    /**
     * Resets identity, attributes, push state, forms and visitor status, and replaces the install
     * id with a new one through the final ensureInstallId; beaconId, appId, config, overrides,
     * agents, the logs flag and the stored SDK version are left untouched. Several of these
     * setters raise the should-identify flag along the way.
     */
    override fun clearAll() {
        setEmail("")
        setSignature("")
        name = null
        company = null
        jobTitle = null
        avatar = null
        userAttributes = HashMap()
        clearSessionAttributes()
        setPushToken("")
        setPushTokenRegistered(false)
        setPrefillForm(EMPTY_PREFILLED_FORM)
        setSavedContactFormDraft(EMPTY_PREFILLED_FORM)
        isVisitor = true
        installId = ""
        hasPreviousConversations = false
        ensureInstallId()
    }


    /**
     * Each field reads prefs separately, so the user is assembled from the stored values at call
     * time.
     */
    override fun getBeaconUser(): BeaconUser = BeaconUser(
        email = getEmail(),
        name = name,
        company = company,
        jobTitle = jobTitle,
        avatar = avatar,
        attributes = userAttributes
    )

    /**
     * Keys of the preferences entries; renaming one orphans any value already stored under the old
     * name.
     */
    companion object {
        private const val KEY_SIGNATURE = "com.melvinia.beacon.SIGNATURE"
        private const val KEY_AGENTS = "com.melvinia.beacon.AGENTS"
        private const val KEY_PREFILLED_FORM = "com.melvinia.beacon.PREFILL_FORM"
        private const val KEY_SAVED_CONTACT_FORM_DRAFT = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"
        private const val KEY_APP_ID = "com.melvinia.beacon.APP_ID"
        private const val KEY_USER_ATTRS = "com.melvinia.beacon.USER_ATTRIBUTES"
        private const val KEY_SESSION_ATTRS = "com.melvinia.beacon.SESSION_ATTRIBUTES"
        private const val KEY_NAME = "com.melvinia.beacon.NAME"
        private const val KEY_EMAIL = "com.melvinia.beacon.EMAIL"
        private const val KEY_COMPANY = "com.melvinia.beacon.COMPANY"
        private const val KEY_JOB_TITLE = "com.melvinia.beacon.JOB_TITLE"
        private const val KEY_AVATAR = "com.melvinia.beacon.AVATAR"
        private const val KEY_LOGS_ENABLED = "com.melvinia.beacon.LOGS_ENABLED"
        private const val KEY_CONFIG = "com.melvinia.beacon.CONFIG"
        private const val KEY_CONFIG_OVERRIDES = "com.melvinia.beacon.CONFIG_OVERRIDES"
        private const val KEY_IS_VISITOR = "com.melvinia.beacon.IS_VISITOR"
        private const val KEY_PUSH_TOKEN = "com.melvinia.beacon.PUSH_TOKEN"
        // Only read in this class, by getArticleSuggestionsOverrides.
        private const val KEY_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES =
            "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"

        private const val KEY_BEACON_ID = "com.melvinia.beacon.BEACON_ID"
        private const val KEY_INSTALL_ID = "com.melvinia.beacon.INSTALL_ID"
        private const val KEY_PUSH_TOKEN_REGISTERED = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"
        private const val KEY_SHOW_PREFILLED_CUSTOM_FIELDS =
            "com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS"
        private const val KEY_SHOULD_IDENTIFY_CUSTOMER =
            "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
        private const val KEY_HAS_PREVIOUS_CONVERSATIONS =
            "com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS"
        private const val KEY_SDK_VERSION = "com.melvinia.beacon.SDK_VERSION"
    }

    override fun getArticleSuggestionsOverrides(): List<SuggestedArticle> {
        return prefs.getString(KEY_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES)
            .takeUnless { it.isBlank() }
            ?.let {
                JsonConverter.jsonAdapterWithArgs(List::class.java,
                    SuggestedArticle::class.java).fromJson(it) as List<SuggestedArticle>?
            }
            ?: emptyList()
    }

    /**
     * Within this class it is only set to true, through markIdentifyRequired.
     */
    override fun setShouldIdentifyCustomer(value: Boolean) {
        prefs.edit().putBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, value).apply()
    }

    override fun shouldIdentifyCustomer(): Boolean =
        prefs.getBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, false)

    override fun userAgentPrefix() = "Beacon-Android"

}
