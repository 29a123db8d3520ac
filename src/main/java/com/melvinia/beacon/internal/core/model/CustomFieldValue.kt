/*
 * Wraps one string; emptyCustomFieldValue is the instance holding an empty string.
 */
package com.melvinia.beacon.internal.core.model

data class CustomFieldValue(val value: String)
