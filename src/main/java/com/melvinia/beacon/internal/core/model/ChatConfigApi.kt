/*
 * Carries one flag, enabled, which is false unless given.
 */
package com.melvinia.beacon.internal.core.model

data class ChatConfigApi(val enabled: Boolean = false)
