/*
 * isAnswering is true only when failure is an AskError; null or any other failure gives false.
 */
package app.beacon.store

import app.mvi.ErrorOutcome
import store.AskError

internal interface ChatStore : ErrorOutcome {

    object ChatStoreChecks {
        @JvmStatic
        fun isAnswering(context: ChatStore): Boolean =
            context.failure is AskError
    }
}
