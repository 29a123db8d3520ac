/*
 * An outcome that may hold a failure, which applies when isFailure is true.
 */
package app.mvi

interface ErrorOutcome {

    val isFailure: Boolean

    val failure: Throwable
}
