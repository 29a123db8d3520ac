package com.melvinia.beacon.internal.presentation.ui.chat

import android.os.Bundle
import androidx.constraintlayout.motion.widget.MotionScene
import app.presentation.common.BeaconActivity
import base.State
import com.melvinia.beacon.internal.data.local.db.ChatDatastore
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderView
import com.melvinia.beacon.ui.R
import mvi.Effect
import org.koin.android.ext.android.inject
import store.DataStore

/**
 * The live chat screen: its header shows the team, then the agent who takes the chat.
 */
internal class ChatActivity : BeaconActivity() {

    private val datastore: DataStore by inject()
    private val chatDatastore: ChatDatastore by inject()
    private val foregroundMonitor: ChatActivityForegroundStatusMonitor by inject()
    private val chatSync: ChatEventSynchronizerService by inject()

    lateinit var header: ChatHeaderView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        reconfigureToolbar()
        foregroundMonitor.register(this)
    }

    override fun onStart() {
        super.onStart()
        // The live chat syncs only while the SDK holds a chat.
        if (chatDatastore.chatId != null) chatSync.start()
    }

    override fun onStop() {
        chatSync.stop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        header.saveState(outState)
        // Mid-transition the header has no current scene: the one that it moves to is kept.
        outState.putInt(HEADER_SCENE, header.containerView.run { if (currentState == MotionScene.UNSET) endState else currentState })
    }

    /**
     * Runs after the first render on start, so the restored header state is rendered over it, and
     * the header jumps back to the scene that it was in.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        header.restoreState(savedInstanceState)
        header.containerView.jumpToState(savedInstanceState.getInt(HEADER_SCENE))
    }

    override fun setupContent() {
        header = ChatHeaderView.create(this, ChatMotionSceneDelegate(findViewById(R.id.chatMotionLayout)))
        header.setOnBackListener { finish() }
        header.setOnExitListener { closeWithSuccess() }
        header.updateAgents(datastore.agents)
    }

    override fun onEffect(state: State) = Unit

    override fun onEvent(event: Effect) = Unit

    private companion object {
        const val HEADER_SCENE = "CHAT_HEADER_SCENE"
    }
}
