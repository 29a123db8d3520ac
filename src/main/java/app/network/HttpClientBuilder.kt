/*
 * Collects optional interceptors and two debug flags through chained setters, then assembles an
 * OkHttpClient from them when build is called. Each setter returns the builder itself, so setters
 * can be called in any order. Only the order of interceptors inside buildClient matters.
 */
package app.network

import cookie.CookieInterceptor
import http.addBeaconInterceptor
import http.applyDebugTimeouts
import okhttp3.OkHttpClient

class HttpClientBuilder {

  private var deviceIdInterceptor: DeviceIdInterceptor? = null
  private var sdkIdentifierInterceptor: SdkInformationInterceptor? = null
  private var userAgentInterceptor: UserAgentInterceptor? = null
  private var cookieInterceptor: CookieInterceptor? = null
  private var logsEnabled: Boolean = false
  private var debugTimeouts: Boolean = false

  private fun buildClient(): OkHttpClient {
    // Interceptors run in the order they are added: user agent, device id, cookie, then SDK
    // information. Any that was never set is skipped. addBeaconInterceptor is applied only after
    // all four, using logsEnabled.
    return OkHttpClient.Builder().applyDebugTimeouts(debugTimeouts).apply {
      userAgentInterceptor?.let { addInterceptor(it) }
      deviceIdInterceptor?.let { addInterceptor(it) }
      cookieInterceptor?.let { addInterceptor(it) }
      sdkIdentifierInterceptor?.let { addInterceptor(it) }
    }.addBeaconInterceptor(logsEnabled)
      .build()
  }

  fun setDeviceIdInterceptor(deviceIdInterceptor: DeviceIdInterceptor) = apply { this.deviceIdInterceptor = deviceIdInterceptor }

  fun setSdkIdentifierInterceptor(sdkIdentifierInterceptor: SdkInformationInterceptor) = apply {
    this.sdkIdentifierInterceptor = sdkIdentifierInterceptor
  }

  fun setUserAgentInterceptor(userAgentInterceptor: UserAgentInterceptor) = apply { this.userAgentInterceptor = userAgentInterceptor }

  fun setCookieInterceptor(cookieInterceptor: CookieInterceptor) = apply { this.cookieInterceptor = cookieInterceptor }

  fun setDebugTimeouts(debugTimeouts: Boolean) = apply {  this.debugTimeouts = debugTimeouts }

  /**
   * Each call builds a fresh client from the settings held at that moment.
   */
  fun build() = buildClient()

  fun setLogsEnabled(logsEnabled: Boolean) = apply {
    this.logsEnabled = logsEnabled
  }
}
