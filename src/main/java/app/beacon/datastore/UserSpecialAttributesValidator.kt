/*
 * Cleans company, job title and avatar URL before they are stored: the two text values are cut to
 * 60 characters, and the URL is kept only if the injected SpecialAttributeValidator accepts it and
 * is otherwise replaced with null. Null inputs pass through as null, and each change is logged at
 * debug level.
 */
package app.beacon.datastore

import com.melvinia.beacon.internal.core.model.SpecialUserAttributesCheckResult
import logging.BeaconLogger
import validation.SpecialAttributeValidator

internal class UserSpecialAttributesValidator(
    private val specialAttributesValidator: SpecialAttributeValidator
) {
    fun check(
        company: String?,
        jobTitle: String?,
        avatarUrl: String?
    ): SpecialUserAttributesCheckResult {
        return SpecialUserAttributesCheckResult(
            validCompany = truncateValue(company),
            validJobTitle = truncateValue(jobTitle),
            validAvatarURL = validateUrl(avatarUrl)
        )
    }

    private fun truncateValue(value: String?): String? {
        value ?: return null

        // A 75-character company keeps only its first 60 characters; one of exactly 60 is returned
        // unchanged.
        return if (value.length > MAX_ATTRIBUTE_LENGTH) {
            value.substring(0, MAX_ATTRIBUTE_LENGTH).also {
                BeaconLogger.debug("Special attribute with value: $value was truncated to $it as it exceeded max length")
            }
        } else {
            value
        }
    }

    private fun validateUrl(url: String?): String? {
        url ?: return null

        return if (specialAttributesValidator.isValid(url)) {
            url
        } else {
            BeaconLogger.debug("Special attribute with value: $url removed as it failed validation")
            null
        }
    }

    companion object {
        private const val MAX_ATTRIBUTE_LENGTH = 60
    }
}
