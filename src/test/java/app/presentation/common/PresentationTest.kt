/*
 * Tests the presentation helpers resolved from the running Koin context: localized strings,
 * colours, attachment handling, image loading, animated drawables and the external link handler.
 * The shared state is the config in DataStore. storeConfig writes it, and helpers resolved after
 * that call read the new colour and labels. File checks use real files in the app's cache and
 * files directories. Image and animation checks drive callbacks and the main looper by hand.
 */
package app.presentation.common

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsIntent
import app.ui.extensions.clearImageDrawable
import app.ui.extensions.setAnimatedVectorDrawable
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.ui.R
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import store.DataStore
import testing.await
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class PresentationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolves by the reified type from GlobalContext, which throws if no Koin context has been
     * started.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * Replaces the whole stored config with one that has a fixed id, the given display colour and
     * the given labels.
     */
    private fun storeConfig(color: String, labels: LabelsConfigApi = LabelsConfigApi()) =
        koin<DataStore>().setConfig(BeaconConfigApi(id = "b1", display = DisplayConfigApi(color), labels = labels))

    @Test
    fun `strings come from the local resource, else the config label, else the fallback`() {
        // Three cases in one config: the heading is set, the name label is blank, and the rating
        // label holds a {{ name }} placeholder.
        storeConfig("#336699", LabelsConfigApi(chatHeadingTitle = "Talk to Acme", nameLabel = "  ", chatRatingLabel = "Rate {{ name }}"))
        val strings = koin<LocalizedStrings>()
        assertEquals("Talk to Acme", strings.getChatHeadingTitle())
        // A blank config label counts as missing, so the fallback "Name" is used.
        assertEquals("Name", strings.getNameLabel())
        assertEquals("We’ll be with you soon", strings.getChatHeadingSublabel())
        // The placeholder is replaced by the argument; at the last check a blank argument becomes
        // "An agent".
        assertEquals("Rate Ana", strings.getChatRatingLabel("Ana"))
        assertEquals("Connected to Bo", strings.getChatConnected("Bo"))
        assertEquals("Rate An agent", strings.getChatRatingLabel(" "))

        // Overrides getString for the heading id only, so every other string still resolves from
        // the real resources.
        val local = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.hs_beacon_chat_heading) "Local title" else super.getString(id)
        }
        // The local resource wins over the config's heading label, which the first check showed is
        // used when there is no local override.
        assertEquals("Local title", LocalizedStrings(local, koin()).getChatHeadingTitle())
    }

    @Test
    fun `errors are mapped to their strings`() {
        val strings = koin<LocalizedStrings>()
        // A 500 response with an empty body, wrapped the way Retrofit reports HTTP errors.
        val http = HttpException(Response.error<Unit>(500, "".toResponseBody()))
        // The lists pair up by position: timeout, then plain I/O, then HTTP, then any other
        // exception. SocketTimeoutException is itself an IOException, so it has to be told apart
        // before the general I/O case.
        assertEquals(
            listOf(R.string.hs_beacon_error_timeout, R.string.hs_beacon_error_network, R.string.hs_beacon_error_server, R.string.hs_beacon_error_unknown).map(app::getString),
            listOf(SocketTimeoutException(), IOException(), http, IllegalStateException()).map(strings::getErrorForException)
        )
        // The extension is put into the message as given, without a dot.
        assertEquals("Files of type exe can't be attached", strings.getInvalidAttachmentExtensionError("exe"))
    }

    @Test
    fun `colours follow the stored config`() {
        // With no colour stored in this test, the primary colour is the default resource colour.
        assertEquals(app.getColor(R.color.hs_beacon_default_color_primary), koin<InputColors>().primaryColor)
        storeConfig("#336699")
        val dark = koin<InputColors>()
        // The dark variant is 30 lower in each RGB channel: 0x33→0x15, 0x66→0x48, 0x99→0x7b.
        assertEquals(Color.parseColor("#336699") to Color.parseColor("#15487b"), dark.primaryColor to dark.primaryDarkColor)
        assertEquals(app.getColor(R.color.hs_beacon_toolbar_text_light), dark.toolbarTextColor)
        // A light primary such as #f0f0f0 switches the toolbar text to the dark colour; the dark
        // #336699 gave the light one.
        storeConfig("#f0f0f0")
        assertEquals(app.getColor(R.color.hs_beacon_toolbar_text_dark), koin<InputColors>().toolbarTextColor)
    }

    /**
     * setLength makes a file of the given size without writing content; the default is 3 bytes.
     */
    private fun file(name: String, size: Long = 3) = File(app.cacheDir, name).apply {
        RandomAccessFile(this, "rw").use { it.setLength(size) }
    }

    @Test
    fun `attachments are checked, copied, sent and cleaned up`() = runBlocking {
        val helper = koin<AttachmentHelper>()
        // 10,000,001 bytes is rejected as too large, with the 10MB message.
        val tooLarge = runCatching { helper.validateAndMakeLocalCopyOfAttachment(Uri.fromFile(file("big.pdf", 10_000_001))) }
        assertTrue(tooLarge.exceptionOrNull() is FileTooLarge)
        assertEquals("Attachments may be no larger than 10MB", tooLarge.exceptionOrNull()?.message)
        // A small file that fails only on its extension; the message matches
        // getInvalidAttachmentExtensionError.
        val badType = runCatching { helper.validateAndMakeLocalCopyOfAttachment(Uri.fromFile(file("tool.exe"))) }
        assertTrue(badType.exceptionOrNull() is InvalidExtension)
        assertEquals("Files of type exe can't be attached", badType.exceptionOrNull()?.message)

        // writeText replaces the 3 empty bytes, so the copy's content can be checked.
        val original = file("report.pdf").apply { writeText("pdf") }
        // The result holds the copy's location as a string, which is parsed back into a file Uri.
        val copy = Uri.parse(helper.validateAndMakeLocalCopyOfAttachment(Uri.fromFile(original)).uri)
        val copied = File(copy.path!!)
        // Copies go under filesDir/beacon, with an hs_ prefix and the original extension.
        assertEquals(File(app.filesDir, "beacon"), copied.parentFile)
        assertEquals("pdf", copied.readText())
        assertTrue(copied.name.startsWith("hs_") && copied.name.endsWith(".pdf"))

        // The part is built from the local copy and takes the display name passed in, under the
        // form field attachments[].
        val part = helper.createMultipartPart(copy, "report.pdf")
        assertEquals("form-data; name=\"attachments[]\"; filename=\"report.pdf\"", part.headers!!["Content-Disposition"])
        assertEquals("pdf", Buffer().also { part.body.writeTo(it) }.readUtf8())

        // Downloads go under cacheDir/beacon, apart from the attachment copies in filesDir.
        val downloaded = helper.writeToTempFile("photo.jpg", "jpeg bytes".toResponseBody())
        assertEquals(File(app.cacheDir, "beacon"), downloaded.parentFile)
        assertEquals("jpeg bytes", downloaded.readText())
        // Only the last extension is kept, so notes.tar.gz yields a file ending in .gz.
        assertEquals(listOf("jpg", "gz"), listOf("a.jpg", "notes.tar.gz").map { helper.writeToTempFile(it, "".toResponseBody()).extension })
        // Removes the files that writeToTempFile created, including the first download.
        helper.deleteTempFiles()
        assertFalse(downloaded.exists())
    }

    @Test
    fun `images load with callbacks and cache keys without the query`() {
        // The cache key drops the query, so the same image with a different ?v= maps to one entry.
        assertEquals("https://cdn.test/a.png", UrlWithoutQuery("https://cdn.test/a.png?v=2").cacheKey)
        // A blank URL gives null instead of a fetch.
        assertNull(ImageLoader.fetchBitmap(app, " "))

        val image = File(app.cacheDir, "dot.png")
        // Writes a real 4×4 PNG so the direct load has something to decode.
        FileOutputStream(image).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(4, 4) }
        val calls = mutableListOf<String>()
        // An empty URL reports an error. The final list requires that error to be recorded before
        // the direct load's callback, for which await polls.
        ImageLoader(view).loadUrl("", onSuccess = { calls += "success" }, onError = { calls += "error" })
        ImageLoader(view).loadUriDirect(Uri.fromFile(image)) { calls += "loaded" }
        await { "loaded" in calls }
        assertEquals(listOf("error", "loaded"), calls)

        val dots = ImageView(app)
        // The view is put in a set-up activity's window before its drawable is set.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(dots)
        dots.setAnimatedVectorDrawable(R.drawable.hs_beacon_loading_dots, loopAnimation = true)
        // Drawn in software, the animation runs on the main thread, as there is no render thread here.
        dots.drawable.draw(Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertTrue((dots.drawable as Animatable).isRunning)
        // shouldHide = false keeps the view shown, so only the animation's state changes.
        dots.clearImageDrawable(shouldHide = false)
        // Only the tasks that the stop leaves are run: a running animation posts frames without end.
        repeat(2) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertFalse((dots.drawable as Animatable).isRunning)
    }

    @Test
    fun `links open in a custom tab in the primary colour`() {
        storeConfig("#336699")
        // The link handler reads the colour stored just above.
        koin<ExternalLinkHandler>().open("https://acme.test/help")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://acme.test/help", intent.action to intent.dataString)
        assertEquals(Color.parseColor("#336699"), intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
        // The start is recorded on the application, and an activity started outside an activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
