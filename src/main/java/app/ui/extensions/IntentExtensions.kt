/*
 * Reads a text extra either from RemoteInput results or from the intent itself, giving an empty
 * string when the intent has none.
 */
package app.ui.extensions

import android.content.Intent
import androidx.core.app.RemoteInput

internal fun Intent.getCharSequenceExtraFromBundle(extraKey: String): CharSequence? =
    RemoteInput.getResultsFromIntent(this)?.getCharSequence(extraKey)

internal fun Intent.getStringExtraOrEmpty(extraKey: String): String = getStringExtra(extraKey) ?: ""
