package app.adapter

import android.os.Looper
import com.elrilio.android.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays the web app: starts MainActivity, sends promise commands to the bridge client it wires
 * and reads the JavaScript that settles each promise in the WebView.
 */
internal class WebApp {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val client = activity.viewBinding.passwordManagerComponent.viewBinding.passwordManager.webInterface
    private var promises = 0

    /** The value the promise is resolved with. */
    fun resolve(command: String, data: Any): String? = settle(command, data, "resolve")

    /** The error the promise is rejected with. */
    fun reject(command: String, data: Any): String? = settle(command, data, "reject")

    private fun settle(command: String, data: Any, outcome: String): String? {
        val id = "${++promises}"
        client.executePromiseCommand(command, id, data.toString())
        // The adapters work on background dispatchers and settle on the main looper.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(client.webView).lastEvaluatedJavascript.orEmpty()
            if (js.contains("PromiseById(\"$id\"")) {
                val head = "window.SPBridge.${outcome}PromiseById(\"$id\", "
                assertTrue("$command: $js", js.startsWith(head) && js.endsWith(")"))
                return JSONArray("[" + js.substring(head.length, js.length - 1) + "]").opt(0)
                    .takeUnless { it == JSONObject.NULL } as String?
            }
            check(System.currentTimeMillis() < deadline) { "$command was never settled" }
            Thread.sleep(5)
        }
    }
}
