package logging

import android.util.Log

/**
 * The SDK's one logger; every message goes to logcat under [TAG].
 */
object BeaconLogger {

    const val TAG = "Beacon"

    fun e(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    fun warn(message: String) = warn(null, message)

    fun warn(throwable: Throwable?, message: String) {
        Log.w(TAG, message, throwable)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
