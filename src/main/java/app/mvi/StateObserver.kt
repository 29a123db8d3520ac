/*
 * Callback contract that receives a changed state of type S.
 */
package app.mvi

interface StateObserver<S> {
    fun onStateChanged(state: S)
}
