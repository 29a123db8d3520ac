/*
 * Writes one element of type T to a BytesWriter, returning a Boolean.
 */
package persistence

import batch.BytesWriter

interface ElementWriter<T> {

    fun write(writer: BytesWriter, element: T): Boolean
}
