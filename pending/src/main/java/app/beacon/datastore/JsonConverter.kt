package app.beacon.datastore

import json.JsonParser
import json.JsonSerializer
import com.melvinia.beacon.internal.core.model.adapter.BeaconCoreMoshiAdapters
import java.io.IOException
import retrofit2.Converter

/**
 * A single shared instance is built once with every factory from BeaconCoreMoshiAdapters
 * registered. The Retrofit converter and all TypedJsonAdapters use it.
 */
object JsonConverter : JsonParser {
    private val moshi: qb.u_2 = qb.u_2.a_2().apply {
        for (factory in BeaconCoreMoshiAdapters.get()) {
            a(factory)
        }
    }.b(sb.b_2()).c()

    override val retrofitFactory: Converter.Factory = mj.a_2.f(moshi)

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
         * With no typeArgs the plain class is used. Otherwise a parameterized type is built, e.g.
         * List plus BeaconAgent for the agents list.
         */
        private val adapter: qb.h_2<T> = if (typeArgs.isEmpty()) {
            moshi.c(type)
        } else {
            moshi.d(qb.x_2.j(type, *typeArgs))
        }

        override fun fromJson(json: String): T? {
            return adapter.b(json)
        }

        @Throws(IOException::class)
        override fun readFrom(source: lh.g_2): T? {
            return adapter.c(source)
        }

        override fun toJson(obj: T): String {
            return adapter.i(obj)
        }
    }


}
