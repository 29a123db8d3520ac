/*
 * Supplies DeviceTime by returning OffsetDateTime.now() on every read.
 */
package com.melvinia.beacon.internal.core.util

import org.threeten.bp.OffsetDateTime

class AndroidDeviceTime : DeviceTime {

    override val now: OffsetDateTime
        get() = OffsetDateTime.now()
}
