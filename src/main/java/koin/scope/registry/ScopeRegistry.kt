/*
 * Tracks the scope qualifiers known to a Koin instance and keeps scopes by id. Construction
 * creates the root scope, records its qualifier and stores it under its id. loadModules then adds
 * every scope qualifier that each given module declares.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package koin.scope.registry

import java.util.HashSet
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier._q
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

internal class ScopeRegistry(private val _koin : Koin){

    companion object {
        val rootQualifier = _q("_root_")
    }

    private val scopeQualifiers : HashSet<Qualifier> = HashSet()
    private val scopes           : MutableMap<String, Scope> = KoinPlatformTools.safeHashMap()

    val rootScope: Scope

    init {
        rootScope = Scope(rootQualifier, "_root_", true, _koin)
        scopeQualifiers.add(rootScope.scopeQualifier)
        scopes[rootScope.id] = rootScope
    }

    private fun registerModule(module: Module) {
        // The HashSet drops duplicates, so loading the same module twice adds nothing new.
        scopeQualifiers.addAll(module.scopes)
    }

    fun loadModules(modules : Set<Module>) {
        modules.forEach {
            registerModule(it)
        }
    }

}
