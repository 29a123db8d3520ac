/*
 * Base for Beacon screens: injects colours, strings and a navigator, and in onCreate subscribes to
 * its event bus, passing non-null states to onEffect and unhandled events to onEvent. Toolbar
 * helpers set the support action bar, apply the injected colours and a tinted back icon, and
 * reconfigureToolbar then calls the subclass's setupContent. closeWithSuccess sets a special
 * result code, and onActivityResult closes any activity that receives it, so the close repeats
 * down a chain of activities started for result.
 */
package app.presentation.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.lifecycle.Observer
import app.events.EventBus
import app.events.EventBusImpl
import app.events.EventHandler
import app.events.EventObserver
import base.State
import app.ui.extensions.tintDrawable
import app.ui.extensions.tintMenuIcons
import com.melvinia.beacon.ui.R
import navigation.Navigator
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

internal abstract class BeaconActivity : AppCompatActivity(), EventHandler, KoinComponent {

    /**
     * lazy keeps its first lookup, null included, so this must first be read after the layout is
     * set.
     */
    val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }

    val root: View by lazy { findViewById<View>(R.id.beacon_root) }

    protected val colors: InputColors by inject()
    protected val stringResolver: LocalizedStrings by inject()
    protected val navigator: Navigator by inject()

    /**
     * Open so a subclass can supply its own bus; it is observed in onCreate, so an override must
     * be ready by then.
     */
    open val eventBus: EventBus = EventBusImpl()

    abstract fun setupContent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscriptions use this activity as lifecycle owner, so they stop when it is destroyed.
        observeEvents()
    }

    private fun observeEvents() {
        eventBus.states.observe(this, Observer { dispatchEffect(it) })
        eventBus.events.observe(this, EventObserver(onEventUnhandledContent = { onEvent(it) }))
    }

    /**
     * Null states are dropped rather than passed to onEffect.
     */
    private fun dispatchEffect(effect: State?) {
        effect?.let { onEffect(it) }
    }

    open fun applyTheme() {
        toolbar?.setTitleTextColor(colors.toolbarTextColor)
        toolbar?.setBackgroundColor(colors.primaryColor)
        window.statusBarColor = colors.primaryDarkColor
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing parent instance instead of stacking a new
     * one. Throws when no parent is declared, and returns true so the home item counts as handled.
     */
    open fun navigateUp(): Boolean {
        val upIntent = NavUtils.getParentActivityIntent(this)
        if (upIntent != null) {
            upIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .let(::startActivity)
            finish()
        } else {
            throw IllegalStateException("No Parent Activity Intent defined for this activity ${javaClass}")
        }
        return true
    }

    fun closeWithSuccess() {
        // The Beacon activity that started this one for result gets this code and calls
        // closeWithSuccess itself.
        setResult(RESULT_CHAT_PRESSED)
        finish()
    }

    fun closeWithoutAnimation() {
        // Zero for both animations suppresses the close transition.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is ignored; only the result code decides.
        when (resultCode) {
            RESULT_CHAT_PRESSED -> closeWithSuccess()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.tintMenuIcons(colors.toolbarTextColor)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> navigateUp()
            R.id.menu_close -> navigator.close(this)
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * reconfigureToolbar installs the action bar first, so the back indicator is set on it.
     */
    fun setupFullToolbar() {
        reconfigureToolbar()
        applyBackIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun reconfigureToolbar() {
        // Without a toolbar in the layout, supportActionBar is whatever the theme provides,
        // possibly null.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        applyTheme()
        setupContent()
    }

    fun disableBackToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Does nothing when the layout has no toolbar, and unlike setupFullToolbar it applies no theme
     * and skips setupContent.
     */
    fun setupBackToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            applyBackIcon()
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun applyBackIcon() {
        // If the drawable cannot be loaded, neither the toolbar nor the action bar changes.
        val backDrawable = AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_back)
        backDrawable?.let {
            it.tintDrawable(colors.toolbarTextColor)

            toolbar?.navigationIcon = it
            supportActionBar?.setHomeAsUpIndicator(it)
        }
    }

    companion object {
        // Result code that closes every Beacon activity in the back stack
        private const val RESULT_CHAT_PRESSED = 2001
    }
}
