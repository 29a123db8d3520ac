/*
 * Stores one Parcelable view state in a Bundle, keyed by a fixed prefix plus the class id.
 */
package app.mvi

import android.os.Bundle
import android.os.Parcelable

class ViewStateBundleStore<S : Parcelable>(classId: String) :
    ViewStateSaver<S> {

    private val bundleKey = VIEW_STATE_PREFIX + classId

    /**
     * Yields null for a missing key or a non-Parcelable value; S is erased, so it is not checked
     * at runtime.
     */
    override fun restore(bundle: Bundle): S? = bundle.get(bundleKey) as? S

    override fun save(bundle: Bundle, viewState: S) = bundle.putParcelable(bundleKey, viewState)

    private companion object {
        const val VIEW_STATE_PREFIX = "MVI_SAVED_STATE_"
    }
}
