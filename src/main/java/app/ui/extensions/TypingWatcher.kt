package app.ui.extensions

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

internal class TypingWatcher(
    private val isTyping: (Boolean) -> Unit,
    private val debounceMillis: Long
) : TextWatcher {

    private var debounceTimer: CountDownTimer? = null
    private var lastTypingState = false

    /**
     * The callback fires only on transitions, so a burst of keystrokes reports true once.
     */
    fun setTyping(value: Boolean) {
        val didChangeTypingState = lastTypingState != value
        if (didChangeTypingState) {
            isTyping(value)
        }
        lastTypingState = value
    }

    override fun afterTextChanged(s: Editable?) {
        setTyping(true)

        // Every time the user types, kill the old timer and start this one anew.
        // When the timer finishes, we indicate that the user isn't typing anymore.
        debounceTimer?.cancel()
        // Only onFinish acts, so the tick interval has no effect. With debounceMillis 2000, keys
        // typed at 0 ms and 1000 ms report true once, then false at 3000 ms.
        debounceTimer = object : CountDownTimer(debounceMillis, 1500) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                setTyping(false)
            }
        }.start()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
