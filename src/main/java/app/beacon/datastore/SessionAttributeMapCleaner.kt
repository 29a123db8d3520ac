/*
 * Copies a session attribute map into a new map, keeping an entry only if its key is non-blank and
 * at most 200 characters long and its value is at most 10,000 characters long. Each dropped entry
 * is logged at debug level.
 */
package app.beacon.datastore

import logging.BeaconLogger

internal class SessionAttributeMapCleaner {
    fun sanitize(sessionAttributes: Map<String, String>): Map<String, String> {
        val map = mutableMapOf<String, String>()
        sessionAttributes.forEach {
            if (isValidEntry(it)) {
                map[it.key] = it.value
            }
        }

        return map
    }

    private fun isValidEntry(entry: Map.Entry<String, String>) =
        (isValidKey(entry.key) && isValidValue(entry.value)).also {
            if (!it) {
                BeaconLogger.debug("Session Attribute {${entry.key}} removed as it failed validation")
            }
        }

    /**
     * For example, a key of only spaces or a 201-character key is rejected.
     */
    private fun isValidKey(key: String) =
        key.isNotBlank() &&
            key.length <= MAX_USER_ATTRIBUTE_KEY_LENGTH

    /**
     * An empty value is accepted; only length is checked.
     */
    private fun isValidValue(value: String) =
        value.length <= MAX_USER_ATTRIBUTE_VALUE_LENGTH

    companion object {
        const val MAX_USER_ATTRIBUTE_KEY_LENGTH = 200
        const val MAX_USER_ATTRIBUTE_VALUE_LENGTH = 10_000
    }
}
