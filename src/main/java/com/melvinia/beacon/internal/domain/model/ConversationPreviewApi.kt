/*
 * A conversation preview known only by its id.
 */
package com.melvinia.beacon.internal.domain.model

data class ConversationPreviewApi(val id: String)
