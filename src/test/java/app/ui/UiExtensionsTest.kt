/*
 * Tests the view extensions that style widgets from an InputColors (TestColors here) and the
 * smaller layout, text, intent and store helpers. The context wraps the application in a
 * MaterialComponents theme, which TextInputLayout and TabLayout need. Colour results are read from
 * ColorStateLists with explicit state arrays. The file tests capture the intents started through
 * Robolectric's activity shadow.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.beacon.store.ChatStore
import app.ui.extensions.applyButtonColors
import app.ui.extensions.applyTabColors
import app.ui.extensions.dpToPx
import app.ui.extensions.fadeOut
import app.ui.extensions.hideErrorIfNotEmpty
import app.ui.extensions.isLightColor
import app.ui.extensions.launchFilePicker
import app.ui.extensions.openFileWithChooser
import app.ui.extensions.setHtmlText
import app.ui.extensions.setMargins
import app.ui.extensions.setVisibleOrGone
import app.ui.extensions.showError
import androidx.core.graphics.ColorUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.AskError
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UiExtensionsTest {

    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light
    )
    /**
     * A negated attribute matches the state where the view is not enabled.
     */
    private val enabled = intArrayOf(android.R.attr.state_enabled)
    private val disabled = intArrayOf(-android.R.attr.state_enabled)
    private fun color(id: Int) = context.getColor(id)

    @Test
    fun `buttons take the configured colours when enabled and fixed ones when disabled`() {
        // Enabled text is white and the background tint is the primary colour; the disabled state
        // uses fixed resource colours.
        val button = Button(context).apply { applyButtonColors(TestColors) }
        assertEquals(Color.WHITE, button.textColors.getColorForState(enabled, 0))
        assertEquals(color(R.color.hs_beacon_button_disabled_text), button.textColors.getColorForState(disabled, 0))
        assertEquals(TestColors.primaryColor, button.backgroundTintList!!.getColorForState(enabled, 0))
        assertEquals(color(R.color.hs_beacon_button_disabled_bg), button.backgroundTintList!!.getColorForState(disabled, 0))
    }

    @Test
    fun `a text input switches between the error and the normal style`() {
        val input = TextInputLayout(context)
        // The error style sets the error background and a custom end icon.
        input.showError(true, TestColors)
        assertEquals(color(R.color.hs_beacon_input_field_error_bg), input.boxBackgroundColor)
        assertEquals(TextInputLayout.END_ICON_CUSTOM, input.endIconMode)
        // Empty text keeps the error style; only text that is not empty clears it.
        input.hideErrorIfNotEmpty(SpannableStringBuilder(""), TestColors)
        assertEquals(color(R.color.hs_beacon_input_field_error_bg), input.boxBackgroundColor)
        input.hideErrorIfNotEmpty(SpannableStringBuilder("typed"), TestColors)
        assertEquals(color(R.color.hs_beacon_transparent), input.boxBackgroundColor)
        // Clearing the error also removes the end icon and sets the stroke to the primary colour.
        assertEquals(TextInputLayout.END_ICON_NONE, input.endIconMode)
        assertEquals(TestColors.primaryColor, input.boxStrokeColor)
    }

    @Test
    fun `tabs show the selected text in full and the others dimmed`() {
        val tabs = TabLayout(context).apply { applyTabColors(TestColors) }
        val selected = intArrayOf(android.R.attr.state_selected)
        assertEquals(Color.WHITE, tabs.tabTextColors!!.getColorForState(selected, 0))
        // Tabs that are not selected use the same white at alpha 180 of 255.
        assertEquals(ColorUtils.setAlphaComponent(Color.WHITE, 180), tabs.tabTextColors!!.defaultColor)
    }

    @Test
    fun `light colours are told from dark ones`() {
        assertTrue(Color.WHITE.isLightColor())
        assertTrue(Color.YELLOW.isLightColor())
        assertFalse(Color.BLACK.isLightColor())
        // The primary colour rgb(20, 60, 200) counts as dark; white and yellow count as light.
        assertFalse(TestColors.primaryColor.isLightColor())
    }

    @Test
    fun `view helpers keep what they are not given`() {
        // Margins start as left 1, top 2, right 3, bottom 4, in pixels.
        val view = View(context).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10).apply { setMargins(1, 2, 3, 4) } }
        // Only top is given, in dp; it is converted with dpToPx, and the other margins keep their
        // pixel values.
        view.setMargins(topDp = 10)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(1, 10.dpToPx(), 3, 4), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))

        view.alpha = 0.2f
        // Showing the view also resets its alpha to 1.
        view.setVisibleOrGone(true)
        assertEquals(View.VISIBLE to 1f, view.visibility to view.alpha)
        view.setVisibleOrGone(false)
        assertEquals(View.GONE, view.visibility)

        var ended = false
        // On this view, just set to GONE, fadeOut returns null and does not run the end callback.
        assertNull(view.fadeOut { ended = true })
        assertFalse(ended)
    }

    @Test
    fun `html text keeps its own links and links the addresses it shows`() {
        // The text holds raw HTML. setHtmlText renders it, keeps the anchor's own link and links
        // the bare address.
        val text = TextView(context).apply { text = "<p>See https://example.com/status or <a href=\"https://example.com/docs\">the docs</a></p>" }
        text.setHtmlText()
        val shown = text.text as Spanned
        assertEquals(
            listOf("https://example.com/status", "https://example.com/docs"),
            shown.getSpans(0, shown.length, URLSpan::class.java).sortedBy(shown::getSpanStart).map { it.url }
        )
    }

    @Test
    fun `answering is an ask failure`() {
        // A ChatStore that reports a failure and sets only the failure members.
        fun store(failure: Throwable) = object : ChatStore {
            override val isFailure = true
            override val failure = failure
        }
        // Only an AskError failure counts as answering.
        assertTrue(ChatStore.ChatStoreChecks.isAnswering(store(AskError())))
        assertFalse(ChatStore.ChatStoreChecks.isAnswering(store(IllegalStateException())))
    }

    @Test
    fun `files are picked and opened through the provider`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.launchFilePicker()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker is started for a result with this request code, opens documents and asks for
        // openable ones.
        assertEquals(1009, picker.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE))

        // Gives Robolectric's MimeTypeMap a pdf mapping, so the chooser can set a type from the
        // extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // The file sits under filesDir/beacon, which maps to the provider's beacon_files path.
        val file = File(activity.filesDir, "beacon/report.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        // The view intent is wrapped in a chooser.
        activity.openFileWithChooser(Uri.fromFile(file))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://com.melvinia.beacon.ui.hs.beacon.attachmentsProvider/beacon_files/report.pdf", view.data.toString())
        assertEquals("application/pdf", view.type)
        // The receiving app gets read permission for the content Uri.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
