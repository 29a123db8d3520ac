package app.annotation

/**
 * The base of the elements that wrap a reflected Java object.
 */
abstract class ReflectedJavaElement
