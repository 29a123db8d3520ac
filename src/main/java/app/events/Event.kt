/*
 * Wraps a value so the first read returns it and every later read returns null.
 */
package app.events

open class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        return when {
            hasBeenHandled -> null

            else -> {
                hasBeenHandled = true
                content
            }
        }
    }
}
