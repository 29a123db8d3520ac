/*
 * Reads one type from JSON text or a buffered source, and writes it back as JSON text.
 */
package json

import java.io.IOException
import okio.BufferedSource

interface JsonSerializer<T> {
    fun fromJson(json: String): T?

    @Throws(IOException::class)
    fun readFrom(source: BufferedSource): T?

    fun toJson(obj: T): String
}
