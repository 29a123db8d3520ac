/*
 * Pairs a view state with updateUi, which defaults to true; MviView renders the state only when
 * updateUi is true.
 */
package app.mvi

import android.os.Parcelable

data class MviViewState<S : Parcelable>(val viewState: S, val updateUi: Boolean = true)
