package com.melvinia.common.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import v0.a_2

class ViewBindingLifecycleObserver : DefaultLifecycleObserver {
    private var binding: a_2? = null

    /**
     * Clears the stored binding whenever l runs, so no reference outlives it.
     */
    override fun l(owner: LifecycleOwner) {
        binding = null
    }
}
