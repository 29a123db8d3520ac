package app.logging

import android.util.Log

@Suppress("unused")
object LogLevelParser {

    /** Maps a "LogLevel.*" name to an android.util.Log priority; unknown names map to INFO. */
    @JvmStatic
    fun parseLogLevel(logLevel: String): Int {
        return when (logLevel) {
            "LogLevel.emergency" -> Log.ASSERT
            "LogLevel.alert" -> Log.ASSERT
            "LogLevel.critical" -> Log.ASSERT
            "LogLevel.debug" -> Log.DEBUG
            "LogLevel.error" -> Log.ERROR
            "LogLevel.info" -> Log.INFO
            "LogLevel.notice" -> Log.WARN
            "LogLevel.warning" -> Log.WARN
            else -> Log.INFO
        }
    }

}
