/*
 * Reports the SDK's version name, held as a compile-time constant.
 */
package com.melvinia.beacon.internal.core.util

class SDKInformation {
    fun versionName() = VERSION_NAME

    companion object {
        const val VERSION_NAME = "4.1.0"
    }
}
