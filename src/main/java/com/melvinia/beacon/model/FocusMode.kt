package com.melvinia.beacon.model

/**
 * How the home screen leads: neither tab first, answers first, or asking first.
 */
enum class FocusMode {
    NEUTRAL,
    SELF_SERVICE,
    ASK_FIRST
}
