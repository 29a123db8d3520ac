/*
 * The two tabs of the combined home layout: answers and ask.
 */
package home

enum class HomeTab {
    ANSWERS,
    ASK
}
