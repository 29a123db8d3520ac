/*
 * An agent's id, name and optional photo, Parcelable through @Parcelize.
 */
package com.melvinia.beacon.internal.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BeaconAgent(val id: String, val name: String, val photo: String? = null) : Parcelable
