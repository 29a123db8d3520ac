package model

import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * The contact form's fields that still need a value.
 */
data class MissingFields(
    val customFields: List<CustomField> = emptyList(),
    val email: Boolean = false,
    val message: Boolean = false,
    val name: Boolean = false,
    val subject: Boolean = false
) {
    val isValid get() = customFields.isEmpty() && !email && !message && !name && !subject
}
