/*
 * Serialises a DataElement through SerializerHelper and writes the bytes to a BytesWriter,
 * returning whether the write succeeded. A null serialisation result returns false without
 * writing. The write runs inside a lock on this instance, so concurrent writes through one writer
 * do not interleave, while serialisation itself runs outside the lock.
 */
package app.serialization.writer

import batch.BytesWriter
import diagnostics.InternalLogger
import model.DataElement
import persistence.ElementWriter
import serialization.Serializer
import serialization.SerializerHelper

internal class SerializingStreamWriter(
    private val serializer: Serializer<DataElement>,
    private val internalLogger: InternalLogger
) : ElementWriter<DataElement> {
    override fun write(writer: BytesWriter, element: DataElement): Boolean {
        val serializedElement =
            SerializerHelper.serialize(serializer, element, internalLogger) ?: return false
        synchronized(this) {
            return writer.write(byteArray = serializedElement, callback = null)
        }
    }
}
