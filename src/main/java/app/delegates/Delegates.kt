package app.delegates

/**
 * This object holds functions for building delegates
 */
internal object Delegates {

    /**
     * Delegate which provides convenient handling of non-null mutable variable properties.
     * It throws if you attempt to get it before assigning.
     *
     * @return The delegate
     */
    fun <T : Any> notNull(): PropertyDelegate<Any?, T> = NotNullDelegate()
}
