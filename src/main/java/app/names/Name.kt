package app.names

/**
 * The name of an annotation argument.
 */
data class Name(val asString: String) {

    companion object {
        fun identifier(name: String) = Name(name)
    }
}
