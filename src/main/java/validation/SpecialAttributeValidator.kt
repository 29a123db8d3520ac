package validation

import android.util.Patterns

/**
 * Accepts a web URL of at most [maxLength] characters.
 */
class SpecialAttributeValidator(private val maxLength: Int) {
    fun isValid(url: String) = url.length <= maxLength && Patterns.WEB_URL.matcher(url).matches()
}
