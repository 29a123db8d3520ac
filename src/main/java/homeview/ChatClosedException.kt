package homeview

/**
 * The beacon's chat is closed.
 */
class ChatClosedException : Exception("The chat is closed")
