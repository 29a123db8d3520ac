/*
 * Chat state exception that carries only a message and no cause.
 */
package app.chat.error

internal class ChatStateException(msg: String) :
    Exception(msg)
