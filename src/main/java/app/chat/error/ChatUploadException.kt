/*
 * Chat upload exception that carries only a message and no cause.
 */
package app.chat.error

internal class ChatUploadException(msg: String) :
    Exception(msg)
