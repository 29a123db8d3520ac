/*
 * Tests small utilities: a rate limiter, a typing watcher on an EditText, two property delegates,
 * a log-level parser, a throwable suppressor and the device clock. Timing checks use real sleeps,
 * except the typing watcher, which runs on Robolectric's main looper advanced by hand. The
 * delegate tests call getValue and setValue directly, passing this test and a property reference.
 */
package app.tools

import android.util.Log
import android.widget.EditText
import app.ui.extensions.addTypingListener
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import app.delegates.Delegates
import app.delegates.ObservableDelegate
import app.logging.LogLevelParser
import app.presentation.common.RateLimiter
import app.suppression.ThrowableSuppressor
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import kotlin.reflect.KProperty

@RunWith(RobolectricTestRunner::class)
class CoreToolsTest {

    /**
     * Exists only so that property can refer to it; its value is never read.
     */
    private var name: String = ""
    private val property: KProperty<*> = CoreToolsTest::name

    @Test
    fun `the rate limiter runs the first call and then only after the interval`() {
        // The interval is 100 ms. The first call runs, a call right after it is skipped, and a
        // call after a 120 ms sleep runs again.
        val limiter = RateLimiter(100)
        var runs = 0
        limiter.runIfIntervalElapsed { runs++ }
        limiter.runIfIntervalElapsed { runs++ }
        assertEquals(1, runs)
        Thread.sleep(120)
        limiter.runIfIntervalElapsed { runs++ }
        assertEquals(2, runs)
    }

    @Test
    fun `the typing watcher reports typing once and stops after the pause`() {
        val states = mutableListOf<Boolean>()
        // Pause of 1000 ms. "h" reports true at once and "hi" reports nothing more. After 500 ms,
        // "hi!" restarts the pause, so 900 ms later only 900 ms have passed since the last change
        // and nothing is reported yet. 200 ms more makes 1100, and false is reported.
        val input = EditText(RuntimeEnvironment.getApplication()).apply { addTypingListener(1000) { states += it } }
        input.setText("h")
        input.setText("hi")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        input.setText("hi!")
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertEquals(listOf(true), states)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun `a not-null delegate throws until set`() {
        // A local delegated property; the error message names it by its own name, subject.
        var subject: String by Delegates.notNull()
        val failure = runCatching { subject }.exceptionOrNull()
        assertEquals("Property subject should be initialized before get.", failure?.message)
        subject = "set"
        assertEquals("set", subject)
    }

    @Test
    fun `an observable delegate can veto a change and reports the ones it keeps`() {
        val changes = mutableListOf<Pair<Int, Int>>()
        val delegate = object : ObservableDelegate<Int>(1) {
            // Rejects negative values: -5 leaves the value at 1 and calls no onChanged, while 3 is
            // kept and reported as 1 to 3.
            override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = newValue >= 0
            override fun onChanged(property: KProperty<*>, oldValue: Int, newValue: Int) {
                changes += oldValue to newValue
            }
        }
        delegate.setValue(this, property, -5)
        delegate.setValue(this, property, 3)
        assertEquals(3, delegate.getValue(this, property))
        assertEquals(listOf(1 to 3), changes)
    }

    @Test
    fun `log level names map to android priorities`() {
        // Prefixed names map to Android priorities: critical to ASSERT, notice to WARN, debug to
        // DEBUG.
        assertEquals(Log.ASSERT, LogLevelParser.parseLogLevel("LogLevel.critical"))
        assertEquals(Log.WARN, LogLevelParser.parseLogLevel("LogLevel.notice"))
        assertEquals(Log.DEBUG, LogLevelParser.parseLogLevel("LogLevel.debug"))
        // A name outside these forms, here "verbose" without the prefix, gives INFO.
        assertEquals(Log.INFO, LogLevelParser.parseLogLevel("verbose"))
    }

    @Test
    fun `the throwable suppressor adds the suppressed exception`() {
        val cause = IllegalStateException("cause")
        val other = IllegalArgumentException("other")
        // The second argument is attached to the first, as with Throwable.addSuppressed.
        ThrowableSuppressor().addSuppressed(cause, other)
        assertEquals(listOf(other), cause.suppressed.toList())
    }

    @Test
    fun `device time reads the clock on every access`() {
        val time = AndroidDeviceTime()
        // After 5 ms the value read again is later, so now is read on each access and not stored
        // once. It is also within 5 seconds of OffsetDateTime.now().
        val first = time.now
        Thread.sleep(5)
        assertTrue(time.now.isAfter(first))
        assertTrue(Duration.between(first, OffsetDateTime.now()).seconds < 5)
    }
}
