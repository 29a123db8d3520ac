/*
 * Turns a model into a string; SerializerHelper treats a null result as a failure.
 */
package serialization

interface Serializer<T> {

    fun serialize(model: T): String?
}
