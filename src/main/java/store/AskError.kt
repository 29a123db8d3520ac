package store

/**
 * A failure while the user is asking a question.
 */
class AskError(message: String? = null) : Exception(message)
