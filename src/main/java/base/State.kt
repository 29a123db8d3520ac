package base

/**
 * What a screen shows; the members are the states every screen shares.
 */
interface State {
    object Initial : State
    object Loading : State
    object Idle : State
    object Unhandled : State
    object NoForm : State

    open class ErrorState(val error: Throwable) : State
}
