package model

/**
 * A file uploaded to the backend, to send with a message or a reply.
 */
data class Attachment(val id: String, val filename: String)
