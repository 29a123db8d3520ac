package com.melvinia.beacon.internal.core.util

import zi.g_2

/**
 * Reads the current time on each access of now, with nothing cached.
 */
class AndroidDeviceTime : DeviceTime {

    /**
     * Evaluated on every read, so each access produces a fresh value.
     */
    override val now: g_2
        get() = g_2.c0()
}
