package app.mvi

import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import app.events.EventObserver

interface MviView<A, S : Parcelable, E> {

    /**
     * Read only property for the ViewModel that will be observed.
     */
    val viewModel: MviViewModel<A, S, E>

    /**
     * Notify the view of a new view state.
     *
     * This viewState should be rendered by this View implementation.
     *
     * @param state current state sent by [MviViewModel].
     */
    fun render(state: S)

    /**
     * Notify the View to react to a new non-view state event.
     *
     * This method is different from [render] in that it represents a *one-time* event.
     */
    fun reactTo(event: E)

    /**
     * Observes the [viewModel]: states that ask for a UI update are rendered, events are reacted to.
     */
    fun bind(lifecycleOwner: LifecycleOwner) {
        // The reducer is attached as a lifecycle observer before any state or event is observed.
        viewModel.observeLifecycle(lifecycleOwner)

        viewModel.state.observe(lifecycleOwner) {
            // States posted with updateUi false still replace the current state but are not
            // rendered.
            if (it.updateUi) {
                render(it.viewState)
            }
        }
        viewModel.events.observe(lifecycleOwner, EventObserver(::reactTo))
    }
}
