package com.melvinia.beacon.internal.core.model

/**
 * The screen the beacon opens on.
 */
enum class BeaconScreenSelector {
    DEFAULT
}
