package app.network

import store.DataStore
import xg.d0_2
import xg.w_2

class DeviceIdInterceptor(private val datastore: DataStore) : w_2 {

  override fun a(chain: w_2.a_2): d0_2 {
    // The id is read on every request, so a changed id needs no rebuild.
    val request = chain.request()
        .h()
        .c("Beacon-Device-ID", datastore.deviceId())
        .b()

    return chain.b(request)
  }
}
