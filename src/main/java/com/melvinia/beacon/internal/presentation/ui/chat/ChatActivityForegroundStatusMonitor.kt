/*
 * Tracks whether a lifecycle owner is between its start and stop events by observing that
 * lifecycle, and exposes the result as a read-only flag that other code can poll.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.BeaconLogger

internal class ChatActivityForegroundStatusMonitor : DefaultLifecycleObserver {

    /**
     * True only between onStart and onStop, and false before register. If the owner is already
     * started, addObserver still delivers onStart.
     */
    var foreground = false
        private set

    fun register(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        foreground = true
        BeaconLogger.debug("ChatActivity in foreground")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        foreground = false
        BeaconLogger.debug("ChatActivity in background")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
