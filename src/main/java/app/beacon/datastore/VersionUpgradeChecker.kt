/*
 * Runs the given action only when the new SDK version's compareTo against the old one returns
 * exactly 1; equal, older or any other result skips it.
 */
package app.beacon.datastore

import com.melvinia.beacon.internal.core.model.SdkVersion

object VersionUpgradeChecker {
    fun runIfUpgraded(
        oldVersion: SdkVersion,
        newVersion: SdkVersion,
        onUpgrade: () -> Unit
    ) {
        val changes = newVersion.compareTo(oldVersion)
        if (changes == 1) onUpgrade()
    }
}
