/*
 * Stamps every outgoing request with the stored install id in a Beacon-Device-ID header, replacing
 * any value already set.
 */
package app.network

import store.DataStore
import okhttp3.Interceptor
import okhttp3.Response

class DeviceIdInterceptor(private val datastore: DataStore) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
        .newBuilder()
        .header("Beacon-Device-ID", datastore.installId)
        .build()

    return chain.proceed(request)
  }
}
