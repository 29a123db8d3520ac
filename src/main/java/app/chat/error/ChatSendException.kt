/*
 * Chat send exception that carries only a message and no cause.
 */
package app.chat.error

internal class ChatSendException(msg: String) :
    Exception(msg)
