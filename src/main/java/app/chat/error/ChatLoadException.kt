/*
 * Chat load exception that carries only a message and no cause.
 */
package app.chat.error

internal class ChatLoadException(msg: String) :
    Exception(msg)
