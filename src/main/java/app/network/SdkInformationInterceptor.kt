/*
 * Adds two headers to every request, a fixed origin value and the SDK version name, each replacing
 * any existing header of that name.
 */
package app.network

import com.melvinia.beacon.internal.core.util.SDKInformation
import okhttp3.Interceptor
import okhttp3.Response

class SdkInformationInterceptor(private val sdkInformation: SDKInformation) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
        .newBuilder()
        .header("Melvinia-Origin", "Beacon-Android")
        .header("Melvinia-Release", sdkInformation.versionName())
        .build()

    return chain.proceed(request)
  }
}
