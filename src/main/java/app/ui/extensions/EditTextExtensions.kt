/*
 * Lambda-based wrappers around EditText listeners: text watchers built from optional callbacks, a
 * debounced typing indicator, IME action handling, focus callbacks and cursor placement.
 * addTextWatcher returns the watcher it registers, so a caller can remove it later.
 */
package app.ui.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Emulates "afterTextChanged" in the [TextWatcher].
 */
internal fun EditText.addTextChangeListener(action: (Editable) -> Unit): TextWatcher {
    return addTextWatcher(afterChanged = action)
}

/**
 * Any callback left null turns that watcher phase into a no-op.
 */
internal fun EditText.addTextWatcher(
    beforeChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null,
    onChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null,
    afterChanged: ((Editable) -> Unit)? = null
): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeChanged?.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onChanged?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            afterChanged?.invoke(s)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * TypingWatcher reports true on the first edit and false once debounceMillis pass with no further
 * edit, calling isTyping only when the state flips.
 */
internal fun EditText.addTypingListener(
    debounceMillis: Long,
    isTyping: (Boolean) -> Unit
) = addTextChangedListener(TypingWatcher(isTyping, debounceMillis))

internal fun EditText.moveCursorToEnd() = setSelection(text.length)

internal fun EditText.setEditorActionListener(
    imeAction: Int = EditorInfo.IME_ACTION_DONE,
    closeKeyboardOnEnter: Boolean = false,
    runAction: () -> Unit
) {
    setOnEditorActionListener { v, actionId, event ->
        val shouldPerformAction =
            actionId == imeAction || (actionId == EditorInfo.IME_NULL && closeKeyboardOnEnter && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)

        if (shouldPerformAction) {
            runAction()
        }
        // Returning true marks the event consumed, so the default editor action does not run.
        shouldPerformAction
    }
}

internal fun EditText.setTextAndMoveCursor(text: String) {
    setText(text)
    setSelection(text.length)
}

internal fun EditText.moveCursorToStart() = setSelection(0)

internal fun EditText.setFocusChangeListener(runAction: (Boolean) -> Unit) {
    setOnFocusChangeListener { _, hasFocus ->
        runAction(hasFocus)
    }
}

internal fun EditText.focusAndShowKeyboard() {
    requestFocus()
    showKeyboard()
}
