/*
 * Sets a User-Agent on every request by joining a stored prefix, a fixed SDK and device
 * description, and an ASCII-only company name.
 */
package app.network

import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import store.DataStore
import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val datastore: DataStore,
    deviceInformation: DeviceInformation, sdkInformation: SDKInformation) : Interceptor {

  /**
   * Computed once at construction, so device and SDK details are not re-read for each request.
   */
  private val userAgentBase = "Android/${sdkInformation.versionName()} (${deviceInformation.brand()}; " +
      "${deviceInformation.model()}; Android ${deviceInformation.osVersion()})"

  // Decomposes accented characters and drops everything outside ASCII
  private fun sanitizedCompanyName(): String {
    // A missing company name yields an empty string, which leaves a trailing space in the header.
    val companyName = datastore.companyName ?: return ""

    val normalizedCompanyName =
        Normalizer.normalize(companyName, Normalizer.Form.NFD)

      return "[^\\x00-\\x7F]".toRegex().replace(normalizedCompanyName, "")
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    // The prefix and company name are read on each request, so datastore changes reach later
    // requests.
    val companyName = sanitizedCompanyName()
    val userAgent = "${datastore.userAgentPrefix()} $userAgentBase $companyName"

    val request = chain.request()
        .newBuilder()
        .header("User-Agent", userAgent)
        .build()

    return chain.proceed(request)
  }
}
