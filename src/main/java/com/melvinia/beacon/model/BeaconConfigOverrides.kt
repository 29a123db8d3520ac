package com.melvinia.beacon.model

/**
 * What the app sets over the fetched configuration; null leaves the configuration's value.
 */
data class BeaconConfigOverrides(
    val enablePreviousMessages: Boolean = true,
    val messagingEnabled: Boolean? = null
)

fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
