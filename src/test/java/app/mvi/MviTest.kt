/*
 * Exercises the MVI pieces with a reducer over a parcelable Count. It covers dispatching through
 * MviViewModel, rendering states and delivering events to a view bound to a resumed lifecycle, and
 * rethrowing a failed ErrorOutcome. It also covers saving and restoring state through a Bundle and
 * logging a failure inside runAsync. Work posted to the main looper runs only when idle drains it,
 * so every dispatch is followed by idle before the checks.
 */
package app.mvi

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.beacon.store.ReducerErrorLogger
import app.coroutines.AppCoroutineScope
import app.coroutines.DispatcherProvider
import com.melvinia.common.mvi.MviReducer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Parcelable so the reducer can put its state into a Bundle and read it back.
 */
data class Count(val value: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(value)

    companion object CREATOR : Parcelable.Creator<Count> {
        override fun createFromParcel(source: Parcel) = Count(source.readInt())
        override fun newArray(size: Int) = arrayOfNulls<Count>(size)
    }
}

/**
 * An ErrorOutcome whose failure, when isFailure is true, is expected to be rethrown rather than
 * delivered as an event.
 */
class Outcome(override val isFailure: Boolean) : ErrorOutcome {
    override val failure = IllegalStateException("failed outcome")
}

class CountReducer : MviReducer<Int, Count, Any>(
    MviCoroutineConfig(DispatcherProvider(), AppCoroutineScope(), ReducerErrorLogger())
) {
    override val tag = "CountReducer"
    override val initialState = Count(0)

    /**
     * -1 fails inside runAsync, and 0 pushes a failing outcome. Any other number is added to the
     * count, the new state is posted and a text event pushed, so 2 then 3 gives states 2 and 5.
     */
    override fun reduce(action: Int, previousState: Count) = when (action) {
        -1 -> runAsync { error("boom") }
        0 -> Outcome(isFailure = true).push()
        else -> {
            Count(previousState.value + action).postState()
            "added $action".push()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class MviTest {

    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    private class View(override val viewModel: MviViewModel<Int, Count, Any>) : MviView<Int, Count, Any> {
        val rendered = mutableListOf<Int>()
        val events = mutableListOf<Any>()
        override fun render(state: Count) { rendered += state.value }
        override fun reactTo(event: Any) { events += event }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun `an action's state is rendered and its event reaches the view once`() {
        val view = View(MviViewModel(CountReducer())).apply { bind(owner) }
        view.viewModel.dispatch(2)
        idle()
        view.viewModel.dispatch(3)
        idle()
        // Rendering starts with the initial 0, then each posted state.
        assertEquals(listOf(0, 2, 5), view.rendered)
        assertEquals(listOf("added 2", "added 3"), view.events)
    }

    @Test
    fun `a failed error outcome is rethrown`() {
        val view = View(MviViewModel(CountReducer())).apply { bind(owner) }
        val thrown = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The rethrow surfaces as an uncaught exception on this thread, so a temporary handler
        // collects it; the old handler is put back afterwards.
        thread.setUncaughtExceptionHandler { _, e -> thrown += e }
        view.viewModel.dispatch(0)
        idle()
        thread.uncaughtExceptionHandler = previous
        assertEquals(listOf("failed outcome"), thrown.map { it.message })
        assertEquals(emptyList<Any>(), view.events)
    }

    @Test
    fun `state is saved to a bundle and restored`() {
        val reducer = CountReducer().apply { setState(Count(7), true) }
        val bundle = Bundle().also { reducer.saveState(it) }
        val restored = CountReducer().apply { restoreState(bundle) }
        assertEquals(Count(7), restored.currentState)
        // With nothing saved in the Bundle, restoring leaves the initial Count(0).
        assertEquals(Count(0), CountReducer().apply { restoreState(Bundle()) }.currentState)
    }

    @Test
    fun `a coroutine failure is logged with the reducer's tag`() {
        val viewModel = MviViewModel(CountReducer())
        viewModel.dispatch(-1)
        idle()
        // The error is read from the log output that Robolectric captures.
        val logged = ShadowLog.getLogs().filter { it.type == Log.ERROR }
        assertTrue(logged.any { it.msg.startsWith("Reducer \"CountReducer\" threw exception") })
    }
}
