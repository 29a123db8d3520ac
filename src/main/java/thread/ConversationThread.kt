/*
 * A conversation thread known only by its id; equality compares that id.
 */
package thread

data class ConversationThread(val id: String)
