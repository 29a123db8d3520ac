/*
 * Matches the whole string against Android's built-in email address pattern.
 */
package util

import android.util.Patterns

object EmailValidator {
    fun isValid(value: String) = Patterns.EMAIL_ADDRESS.matcher(value).matches()
}
