package com.melvinia.beacon.internal.core.model

data class ContactFormConfigApi(
    val showName: Boolean = false,
    val showSubject: Boolean = false
)
