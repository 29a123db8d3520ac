package mvi

/**
 * A one-time instruction from a reducer to its screen.
 */
interface Effect {
    object Close : Effect
}
