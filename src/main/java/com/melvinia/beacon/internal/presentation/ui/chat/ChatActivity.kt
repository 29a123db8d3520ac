package com.melvinia.beacon.internal.presentation.ui.chat

import android.os.Bundle
import app.presentation.common.BeaconActivity
import base.State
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

    lateinit var header: ChatHeaderView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        reconfigureToolbar()
    }

    override fun setupContent() {
        header = ChatHeaderView.create(this, ChatMotionSceneDelegate(findViewById(R.id.chatMotionLayout)))
        header.setOnBackListener { finish() }
        header.setOnExitListener { closeWithSuccess() }
        header.updateAgents(datastore.agents)
    }

    override fun onEffect(state: State) = Unit

    override fun onEvent(event: Effect) = Unit
}
