package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.ui.R
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import store.DataStore

/**
 * The README's example. Robolectric hosts the library as an app would: the chat screen opens with
 * a configuration and two agents stored, the example prints what the header shows and saves a
 * picture of the screen to target/chat-header.png.
 *
 * Run it with `mvn test -Dtest=ChatHeaderExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatHeaderExample {

    @Test
    fun openTheChat() {
        GlobalContext.get().get<DataStore>().apply {
            setConfig(BeaconConfigApi(id = "example", companyName = "Acme", display = DisplayConfigApi("#2E7D32"),
                labels = LabelsConfigApi(chatHeadingTitle = "Chat with Acme")))
            setAgents(listOf(BeaconAgent("1", "Ana Bell"), BeaconAgent("2", "Bo Chen")))
        }
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        fun text(id: Int) = chat.findViewById<TextView>(id).text
        println("Chat header")
        println("  title:    ${text(R.id.title)}")
        println("  subtitle: ${text(R.id.subtitle1)}")
        println("  agents:   ${chat.findViewById<AgentsView>(R.id.headerAvatars).childCount} avatars")

        val screen = chat.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The header's transition moves only when the screen is drawn: draw until it has ended.
        val motion = chat.findViewById<MotionLayout>(R.id.chatMotionLayout)
        var frames = 0
        do {
            screen.draw(Canvas(picture))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        } while (motion.currentState != motion.endState && ++frames < 100)
        val file = File("target/chat-header.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen:   ${file.absolutePath}")
    }
}
