/*
 * Exposes the current time as an OffsetDateTime behind an interface.
 */
package com.melvinia.beacon.internal.core.util

import org.threeten.bp.OffsetDateTime

interface DeviceTime {

    val now: OffsetDateTime
}
