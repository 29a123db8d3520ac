/*
 * String shorthand that hands the check to EmailValidator.
 */
package validation

import util.EmailValidator

fun String.isValidEmail() = EmailValidator.isValid(this)
