/*
 * On an SDK upgrade, logs and replaces the stored config with invalidBeacon, so reads of the
 * config return that placeholder until a new config is stored.
 */
package app.beacon.datastore

import com.melvinia.beacon.internal.core.model.invalidBeacon
import store.DataStore
import logging.BeaconLogger

internal class ResetConfigUpgradeCallback : SdkUpgradeCallback {
    override fun upgrade(datastore: DataStore) {
        BeaconLogger.debug("Dropping current Beacon config")
        datastore.setConfig(invalidBeacon)
    }
}
