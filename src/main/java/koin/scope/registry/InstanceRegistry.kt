package koin.scope.registry

/**
 * The registry is bound to the koin instance passed in here.
 */
internal class InstanceRegistry(private val _koin: gi.a_2) {
    /**
     * Keyed by string, so one key holds one value.
     */
    private val instances : MutableMap<String, Any> = vi.b_2.a.e()
}
