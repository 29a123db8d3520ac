/*
 * Exposes a runtime Java annotation as an AnnotationValue: its type gives the class reference and
 * class id, and each declared member becomes a named argument.
 */
package app.annotation

import app.names.Name
import app.structure.AnnotationValue
import app.structure.ArgumentValue

/**
 * Implementation of [AnnotationValue] backed by a Java annotation instance.
 */
class AnnotationWrapper(val annotation: Annotation) : ReflectedJavaElement(), AnnotationValue {

    override fun getClassReference() = annotation.annotationClass.java.let(::ClassReference)

    override fun getArguments(): Collection<ArgumentValue> {
        val annotationClass = annotation.annotationClass.java
        return annotationClass.declaredMethods.map {
            // Invokes each member reflectively on the wrapped annotation and names the argument
            // after it.
            ArgumentFactory.create(it(annotation), Name.identifier(it.name))
        }
    }

    /**
     * Equality matches hashCode, since both defer to the wrapped annotation.
     */
    override fun equals(other: Any?) = other is AnnotationWrapper && annotation == other.annotation

    override fun getClassId() = annotation.annotationClass.java.let(::classIdOf)

    override fun hashCode() = annotation.hashCode()

    override fun toString() = "${AnnotationWrapper::class.java.name}: $annotation"
}
