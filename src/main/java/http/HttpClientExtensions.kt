package http

import java.util.concurrent.TimeUnit
import logging.BeaconLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

private const val DEBUG_TIMEOUT_SECONDS = 120L

/**
 * Long timeouts while debugging, so a paused request does not fail; else OkHttp's own.
 */
fun OkHttpClient.Builder.applyDebugTimeouts(debug: Boolean): OkHttpClient.Builder = apply {
    if (debug) {
        connectTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        readTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        writeTimeout(DEBUG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }
}

/**
 * Logs each request and response in full when logs are on.
 */
fun OkHttpClient.Builder.addBeaconInterceptor(logsEnabled: Boolean): OkHttpClient.Builder = apply {
    if (logsEnabled) {
        addInterceptor(HttpLoggingInterceptor { BeaconLogger.debug(it) }.setLevel(HttpLoggingInterceptor.Level.BODY))
    }
}
