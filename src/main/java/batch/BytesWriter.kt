package batch

/**
 * Takes serialized bytes; [callback], when given, runs once they are written.
 */
interface BytesWriter {

    fun write(byteArray: ByteArray, callback: (() -> Unit)?): Boolean
}
