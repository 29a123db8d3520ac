package drafts

import android.content.SharedPreferences

/**
 * The reply being written to each conversation, kept until it is sent.
 */
class DraftsProvider(private val prefs: SharedPreferences) {

    fun getDraft(conversationId: String): String = prefs.getString(KEY_PREFIX + conversationId, null).orEmpty()

    fun saveDraft(conversationId: String, draftText: String) {
        prefs.edit().putString(KEY_PREFIX + conversationId, draftText).apply()
    }

    private companion object {
        const val KEY_PREFIX = "com.melvinia.beacon.DRAFT_"
    }
}
