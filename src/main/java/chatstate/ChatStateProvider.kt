package chatstate

import store.DataStore

class ChatStateProvider(private val datastore: DataStore) {

    /**
     * A beacon that offers neither asking nor answers has no home screen to show.
     */
    fun isChatDisabled() = !datastore.isMessagingEnabled && !datastore.isDocsEnabled
}
