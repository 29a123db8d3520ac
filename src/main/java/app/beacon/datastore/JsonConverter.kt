/*
 * One shared Moshi instance, built with the Beacon core adapter factories and Kotlin reflection as
 * the last resort, serves both as a Retrofit converter factory and as typed adapters for strings
 * and byte streams. jsonAdapterWithArgs builds a parameterised type, so generic collections such
 * as Map<String, String> keep their element types.
 */
package app.beacon.datastore

import json.JsonParser
import json.JsonSerializer
import com.melvinia.beacon.internal.core.model.adapter.BeaconCoreMoshiAdapters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import okio.BufferedSource
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory

object JsonConverter : JsonParser {
    /**
     * Factories added earlier take precedence, and addLast keeps reflection behind the core
     * adapters.
     */
    private val moshi: Moshi = Moshi.Builder().apply {
        for (factory in BeaconCoreMoshiAdapters.get()) {
            add(factory)
        }
    }.addLast(KotlinJsonAdapterFactory()).build()

    override val retrofitFactory: Converter.Factory = MoshiConverterFactory.create(moshi)

    override fun <T> jsonAdapter(type: Class<T>): TypedJsonAdapter<T> {
        return TypedJsonAdapter(type)
    }

    fun <T> jsonAdapterWithArgs(type: Class<T>, vararg typeArgs: Class<*>): TypedJsonAdapter<T> {
        return TypedJsonAdapter(type, *typeArgs)
    }

    class TypedJsonAdapter<T>(
        type: Class<T>,
        vararg typeArgs: Class<*>
    ) : JsonSerializer<T> {
        /**
         * Example: (Map::class.java, String::class.java, String::class.java) resolves an adapter
         * for Map<String, String>; with no arguments the raw class is used.
         */
        private val adapter: JsonAdapter<T> = if (typeArgs.isEmpty()) {
            moshi.adapter(type)
        } else {
            moshi.adapter(Types.newParameterizedType(type, *typeArgs))
        }

        /**
         * A JSON null literal gives null; malformed input raises Moshi's exception to the caller.
         */
        override fun fromJson(json: String): T? {
            return adapter.fromJson(json)
        }

        @Throws(IOException::class)
        override fun readFrom(source: BufferedSource): T? {
            return adapter.fromJson(source)
        }

        override fun toJson(obj: T): String {
            return adapter.toJson(obj)
        }
    }


}
