/*
 * Reads the device's brand, model and Android release from android.os.Build on every call.
 */
package com.melvinia.beacon.internal.core.util

import android.os.Build

class DeviceInformation {
    fun brand(): String = Build.BRAND

    fun model(): String = Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE
}
