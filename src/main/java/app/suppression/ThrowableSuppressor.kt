package app.suppression

import app.platform.ThrowableSuppressorBase

/**
 * Adds suppressed exceptions directly when the Android SDK level is unknown or at least 19,
 * otherwise leaves it to [ThrowableSuppressorBase].
 */
open class ThrowableSuppressor : ThrowableSuppressorBase() {

    // An unknown SDK level counts as recent enough
    private fun isAtLeastSdk(version: Int) =
        (SdkVersion.sdkInt ?: Int.MAX_VALUE) >= version

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists from API level 19; below that the base class handles
        // suppression.
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else
            super.addSuppressed(cause, exception)
    }

    /**
     * Reads `Build.VERSION.SDK_INT` by reflection.
     */
    private object SdkVersion {
        /**
         * Returns the value of `SDK_INT` of the current Android device.
         *
         * Will be null if the lookup fails or the value is not positive.
         */
        val sdkInt: Int? = try {
            // The dollar sign is escaped so the nested VERSION class name is not read as a string
            // template.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (any: Throwable) {
            // Any lookup failure, even off Android, leaves sdkInt null, which isAtLeastSdk treats
            // as recent enough.
            null
        }?.takeIf { it > 0 }
    }
}
