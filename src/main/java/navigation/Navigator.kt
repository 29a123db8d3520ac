package navigation

import app.presentation.common.BeaconActivity

/**
 * Moves between the beacon's screens.
 */
internal class Navigator {

    /**
     * Closes the whole beacon: the screen and every beacon screen below it.
     */
    fun close(activity: BeaconActivity): Boolean {
        activity.closeWithSuccess()
        return true
    }
}
