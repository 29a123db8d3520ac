package koin.scope.registry

import java.util.HashSet

internal class ScopeRegistry(private val _koin : gi.a_2){

    companion object {
        val rootQualifier = pi.b_2.a("_root_")
    }

    /**
     * A set, so a qualifier declared by several modules is kept once.
     */
    private val scopeQualifiers : HashSet<pi.a_2> = HashSet()
    private val scopes           : MutableMap<String, ri.a_2> = vi.b_2.a.e()

    val rootScope: ri.a_2

    init {
        // The root scope is created and registered before any module loads.
        rootScope = ri.a_2(rootQualifier, "_root_", true, _koin)
        scopeQualifiers.add(rootScope.f())
        scopes[rootScope.d()] = rootScope
    }

    private fun registerModule(module: ni.a_2) {
        scopeQualifiers.addAll(module.d())
    }

    fun loadModules(modules : Set<ni.a_2>) {
        modules.forEach {
            registerModule(it)
        }
    }

}
