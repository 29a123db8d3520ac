/*
 * Checks that the client built by HttpClientBuilder from four interceptors stamps each request
 * with agent, device and SDK headers and carries cookies from one call to the next. A
 * preferences-backed store holds the config and install id that the interceptors read. Two
 * requests go to a MockWebServer in order, and the recorded requests are then read back in the
 * same order. The first response sets a cookie, so only the second request may send it.
 */
package app.network

import android.content.Context
import app.beacon.datastore.BeaconPreferencesStore
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import cookie.CookieInterceptor
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    @Test
    fun `requests carry the SDK's headers and the cookies the server set`() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("beacon", Context.MODE_PRIVATE)
        // The company name has accents and non-Latin characters, and the expected agent ends in
        // "Cafe Unicode": accents become base letters and the other characters are dropped.
        val store = BeaconPreferencesStore(prefs).apply { setConfig(BeaconConfigApi(id = "b1", companyName = "Café Ünïcode 株式")) }
        val sdk = SDKInformation()
        val client = HttpClientBuilder()
            .setUserAgentInterceptor(UserAgentInterceptor(store, DeviceInformation(), sdk))
            .setDeviceIdInterceptor(DeviceIdInterceptor(store))
            .setCookieInterceptor(CookieInterceptor())
            .setSdkIdentifierInterceptor(SdkInformationInterceptor(sdk))
            .setLogsEnabled(true)
            .build()
        // use closes the server after the block, even when an assertion fails.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().addHeader("Set-Cookie", "session=abc; Path=/"))
            // This second response sets no cookie, so the one sent on /two must come from the
            // shared CookieInterceptor.
            server.enqueue(MockResponse())
            // Each response is closed to free its connection; the calls run one after another, so
            // /one reaches the server first.
            client.newCall(Request.Builder().url(server.url("/one")).build()).execute().close()
            client.newCall(Request.Builder().url(server.url("/two")).build()).execute().close()

            val first = server.takeRequest()
            val device = DeviceInformation()
            // The release 4.1.0 comes from SDKInformation and appears in both the agent and the
            // release header; a fresh DeviceInformation is expected to report the same brand,
            // model and OS as the one in the interceptor.
            assertEquals("Beacon-Android Android/4.1.0 (${device.brand()}; ${device.model()}; Android ${device.osVersion()}) Cafe Unicode",
                first.getHeader("User-Agent"))
            assertEquals(store.installId, first.getHeader("Beacon-Device-ID"))
            assertEquals("Beacon-Android", first.getHeader("Melvinia-Origin"))
            assertEquals("4.1.0", first.getHeader("Melvinia-Release"))
            assertNull(first.getHeader("Cookie"))
            // Only name=value is sent back; the Path attribute from Set-Cookie is left out.
            assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
        }
    }
}
