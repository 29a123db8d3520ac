/*
 * Sets parent as the cause, so its stack trace stays chained.
 */
package app.chat.error

internal class ChatWrappedException(msg: String, parent: Exception) :
    Exception(msg, parent)
