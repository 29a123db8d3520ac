package text

import android.text.Spanned

/**
 * The styled text without the blank space that HTML blocks leave around it.
 */
fun Spanned.toCharSequence(): CharSequence = trim()
