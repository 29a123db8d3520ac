/*
 * Chooses between the stored chat data and a fresh backend fetch.
 */
package datasource

enum class ChatDataSource {
    CACHE,
    REMOTE
}
