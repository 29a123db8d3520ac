package com.melvinia.beacon.internal.presentation.common

import androidx.core.content.FileProvider

/**
 * Shares the SDK's attachment files; its authority is the package name plus [authoritySuffix].
 */
class BeaconFileProvider : FileProvider() {

    companion object {
        const val authoritySuffix = ".hs.beacon.attachmentsProvider"
    }
}
