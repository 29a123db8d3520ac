package serialization

import diagnostics.InternalLogger

object SerializerHelper {

    /**
     * The element as UTF-8 bytes, or null when the serializer fails or gives nothing.
     */
    fun <T> serialize(serializer: Serializer<T>, element: T, internalLogger: InternalLogger): ByteArray? =
        try {
            serializer.serialize(element)?.toByteArray(Charsets.UTF_8)
        } catch (e: Throwable) {
            internalLogger.log("Error serializing $element", e)
            null
        }
}
