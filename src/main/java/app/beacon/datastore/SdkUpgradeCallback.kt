/*
 * Hook that receives the data store when its construction detects an SDK upgrade.
 */
package app.beacon.datastore

import store.DataStore

internal interface SdkUpgradeCallback {
    fun upgrade(datastore: DataStore)
}
