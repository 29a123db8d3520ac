package com.melvinia.beacon.model

/**
 * Values for the contact form's fields, given by the app or kept as a draft.
 */
data class PreFilledForm(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = ""
)

val EMPTY_PREFILLED_FORM = PreFilledForm()
