package json

import retrofit2.Converter

/**
 * Turns the SDK's model into JSON and back, for storage and for the API.
 */
interface JsonParser {
    val retrofitFactory: Converter.Factory

    fun <T> jsonAdapter(type: Class<T>): JsonSerializer<T>
}
