package app.structure

import app.names.Name

/**
 * One argument of an annotation, by name.
 */
interface ArgumentValue {

    val name: Name

    val value: Any?
}
