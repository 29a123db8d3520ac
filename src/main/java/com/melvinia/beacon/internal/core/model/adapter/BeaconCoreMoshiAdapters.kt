package com.melvinia.beacon.internal.core.model.adapter

import com.squareup.moshi.JsonAdapter

/**
 * The Moshi adapters of the core model that the reflective Kotlin adapter cannot make.
 */
object BeaconCoreMoshiAdapters {

    fun get(): List<JsonAdapter.Factory> = emptyList()
}
