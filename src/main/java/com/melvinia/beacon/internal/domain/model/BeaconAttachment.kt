/*
 * An attachment known only by its id.
 */
package com.melvinia.beacon.internal.domain.model

data class BeaconAttachment(val id: String)
