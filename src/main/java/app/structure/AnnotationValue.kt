package app.structure

import app.annotation.ClassReference
import app.names.Name

/**
 * An annotation seen through reflection: its class and its arguments.
 */
interface AnnotationValue {

    fun getClassReference(): ClassReference

    fun getArguments(): Collection<ArgumentValue>

    fun getClassId(): Name
}
