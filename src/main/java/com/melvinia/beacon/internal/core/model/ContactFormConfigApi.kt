/*
 * Contact form options: whether name and subject show, plus extra custom fields, all off or empty
 * by default.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.internal.domain.model.CustomField

data class ContactFormConfigApi(
    val showName: Boolean = false,
    val showSubject: Boolean = false,
    val customFields: List<CustomField> = emptyList()
)
