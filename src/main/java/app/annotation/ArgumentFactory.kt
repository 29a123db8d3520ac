package app.annotation

import app.names.Name
import app.structure.ArgumentValue

object ArgumentFactory {

    fun create(value: Any?, name: Name): ArgumentValue = Argument(name, value)

    private data class Argument(override val name: Name, override val value: Any?) : ArgumentValue
}

/**
 * The id of an annotation class: its binary name.
 */
fun classIdOf(klass: Class<out Annotation>) = Name.identifier(klass.name)
