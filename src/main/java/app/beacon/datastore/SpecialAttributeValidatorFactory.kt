/*
 * Builds the SpecialAttributeValidator used for avatar URLs, passing a fixed 200 to its
 * constructor.
 */
package app.beacon.datastore

import validation.SpecialAttributeValidator

internal object SpecialAttributeValidatorFactory {
    fun createValidator() = SpecialAttributeValidator(200)
}
