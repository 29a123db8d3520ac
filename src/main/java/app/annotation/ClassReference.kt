package app.annotation

/**
 * The class of an annotation.
 */
data class ClassReference(val klass: Class<out Annotation>)
