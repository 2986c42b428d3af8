package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.main.AppInfoProvider
import com.elrilio.android.MainActivity
import java.io.File
import model.Credentials
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pin.PinModule

/**
 * The start command (README): launches MainActivity in Robolectric, finishes the web app's page
 * load the way the WebView would, prints the screen shown and writes target/screenshot.png.
 * With -Dpin=NNNN a PIN is stored first (as an earlier login would have left it), so the app
 * opens on the PIN screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        stubs.registerAndroidKeyStore()
        System.getProperty("pin")?.let { pin ->
            val context = RuntimeEnvironment.getApplication()
            check(PinModule(context, AppInfoProvider(context)).pinStore.createPin(pin, Credentials("user@example.com", "password")))
            println("PIN $pin stored for user@example.com")
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val component = activity.viewBinding.passwordManagerComponent
        val web = component.viewBinding.passwordManager
        println("MainActivity opened ${shadowOf(web.webView).lastLoadedUrl}")
        println("Progress dialog showing: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
        web.webInterface.onPageFinished(web.webView, "https://appassets.androidplatform.net/assets/webapp/index.html#/login")
        shadowOf(Looper.getMainLooper()).idle()
        println("Progress dialog showing: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
        println("Screen shown: ${component.currentScreen}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
