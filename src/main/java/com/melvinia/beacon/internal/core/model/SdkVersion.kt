package com.melvinia.beacon.internal.core.model

/**
 * A dotted version such as "4.1.0", compared part by part as numbers; compareTo gives -1, 0 or 1.
 */
data class SdkVersion(val value: String) : Comparable<SdkVersion> {

    private val parts = value.split('.').map { it.toIntOrNull() ?: 0 }

    override fun compareTo(other: SdkVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val difference = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (difference != 0) return difference.coerceIn(-1, 1)
        }
        return 0
    }

    companion object {
        val DEFAULT = SdkVersion("0.0.0")
    }
}
