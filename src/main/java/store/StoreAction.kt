/*
 * An action carrying a new email value to the store.
 */
package store

import base.Action

sealed class StoreAction : Action {
    data class EmailUpdated(val value: String) : StoreAction()
}
