/*
 * Gives a new random UUID string on each call.
 */
package identifier

import java.util.UUID

class UuidGenerator {
    fun generate() = UUID.randomUUID().toString()
}
