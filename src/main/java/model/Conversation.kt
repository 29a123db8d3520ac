/*
 * A conversation known only by its id.
 */
package model

data class Conversation(val id: String)
