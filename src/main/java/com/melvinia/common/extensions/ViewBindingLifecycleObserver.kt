package com.melvinia.common.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import androidx.viewbinding.ViewBinding

class ViewBindingLifecycleObserver : DefaultLifecycleObserver {
    private var binding: ViewBinding? = null

    /**
     * Clears the stored binding whenever onDestroy runs, so no reference outlives it.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        binding = null
    }
}
