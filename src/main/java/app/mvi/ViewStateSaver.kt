package app.mvi

import android.os.Bundle
import android.os.Parcelable

/**
 * Simple interface to write state values to and read them from a Bundle.
 */
interface ViewStateSaver<S : Parcelable> {
    /**
     * Save a single state value to the Bundle
     */
    fun save(bundle: Bundle, viewState: S)

    /**
     * Restore a single state value from a Bundle
     */
    fun restore(bundle: Bundle): S?

}
