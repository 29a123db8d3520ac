package diagnostics

/**
 * Reports the SDK's own failures.
 */
interface InternalLogger {

    fun log(message: String, throwable: Throwable?)
}
