package app.network

import com.melvinia.beacon.internal.core.util.SDKInformation
import xg.d0_2
import xg.w_2

class SdkInformationInterceptor(private val sdkInformation: SDKInformation) : w_2 {

  override fun a(chain: w_2.a_2): d0_2 {
    // The origin is fixed, and the release is read from versionName() on every request.
    val request = chain.request()
        .h()
        .c("Melvinia-Origin", "Beacon-Android")
        .c("Melvinia-Release", sdkInformation.versionName())
        .b()

    return chain.b(request)
  }
}
