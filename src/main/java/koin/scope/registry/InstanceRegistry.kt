/*
 * Pairs a Koin instance with an empty string-keyed map of instances.
 */
package koin.scope.registry

import org.koin.core.Koin
import org.koin.mp.KoinPlatformTools

internal class InstanceRegistry(private val _koin: Koin) {
    private val instances : MutableMap<String, Any> = KoinPlatformTools.safeHashMap()
}
