package com.melvinia.beacon.internal.core.model

/**
 * Basic beacons trust the email the app gives; secure ones need its signature too.
 */
enum class BeaconAuthType {
    BASIC,
    SECURE
}
