/*
 * Reports keyboard changes by checking the IME insets on each global layout of the content view.
 */
package keyboard

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Tells when the soft keyboard shows or hides over an activity.
 */
object KeyboardVisibility {

    fun observe(activity: Activity, onChange: (visible: Boolean) -> Unit) {
        val content = activity.findViewById<View>(android.R.id.content)
        // Starts false, so a keyboard already shown is reported as true at the first layout.
        var visible = false
        content.viewTreeObserver.addOnGlobalLayoutListener {
            // Missing insets count as hidden.
            val shown = ViewCompat.getRootWindowInsets(content)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            if (shown != visible) {
                visible = shown
                onChange(shown)
            }
        }
    }
}
