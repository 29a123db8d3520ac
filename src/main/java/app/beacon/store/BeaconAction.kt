/*
 * Defines the single beacon action, which carries a signature and a screen selector.
 */
package app.beacon.store

import base.Action
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

sealed class BeaconAction : Action {
    data class GetBeacon(val signature: String, val screenSelector: BeaconScreenSelector) : BeaconAction()
}
