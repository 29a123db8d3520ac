package com.melvinia.beacon.internal.core.util

import zi.g_2

/**
 * Callers read the current time through now instead of from the clock directly.
 */
interface DeviceTime {

    val now: g_2
}
