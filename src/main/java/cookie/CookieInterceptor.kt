/*
 * The cookie map is read before the request and written after the response, each time under a lock
 * on the map, while the network call itself runs unlocked; expired entries are purged on every
 * request.
 */
package cookie

import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the cookies the server sets and sends the ones that match back with each request.
 */
class CookieInterceptor : Interceptor {

    private val cookies = mutableMapOf<String, Cookie>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url
        val matching = synchronized(cookies) {
            cookies.values.removeAll { it.expiresAt < System.currentTimeMillis() }
            cookies.values.filter { it.matches(url) }
        }
        val request = if (matching.isEmpty()) chain.request() else chain.request().newBuilder()
            .header("Cookie", matching.joinToString("; ") { "${it.name}=${it.value}" })
            .build()
        val response = chain.proceed(request)
        synchronized(cookies) {
            // Keying on domain, path and name lets a newer cookie replace an older one with the
            // same key.
            Cookie.parseAll(url, response.headers).forEach { cookies["${it.domain}${it.path}:${it.name}"] = it }
        }
        return response
    }
}
