package app.platform

/**
 * Adds a suppressed exception where the runtime's Throwable offers addSuppressed, else nothing.
 */
open class ThrowableSuppressorBase {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        addSuppressedMethod?.invoke(cause, exception)
    }

    private companion object {
        val addSuppressedMethod = Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }
    }
}
