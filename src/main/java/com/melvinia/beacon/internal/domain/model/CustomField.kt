package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.CustomFieldValue

/**
 * A field of the contact form that the beacon adds; a required one must be filled in.
 */
data class CustomField(val id: Int, val required: Boolean = false)

val emptyCustomFieldValue = CustomFieldValue("")
