package com.elrilio.android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs what the main looper has queued (posted bridge commands, coroutines on Dispatchers.Main). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * MainActivity started in Robolectric, with the test playing the web app's part in its WebView
 * (Robolectric runs no JavaScript): it finishes the page load, sends bridge commands the way the
 * page does, reads the scripts the native side evaluates and answers the native promises they
 * wait on.
 */
class WebAppSide(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()
    val component get() = activity.viewBinding.passwordManagerComponent
    val web get() = component.viewBinding.passwordManager
    val webView get() = web.webView

    /** The last script the native side evaluated in the WebView. */
    val lastScript: String? get() = shadowOf(webView).lastEvaluatedJavascript

    private val answered = mutableSetOf<String>()

    fun pageLoads() {
        web.webInterface.onPageFinished(webView, "$PAGE#/login")
        idle()
    }

    /** What the page's `window.Android.executePromiseCommand(command, promiseId, data)` does. */
    fun sends(command: String, data: String = "{}", promiseId: String = "p-$command") {
        web.webInterface.executePromiseCommand(command, promiseId, data)
        idle()
    }

    /**
     * Settles the native promise the last evaluated script is waiting on, as the page's
     * `window.NativePromiseResolver.resolveNativePromise(id, value)` would; false when the last
     * script waits on none (or on one already answered).
     */
    fun answersPromise(value: String): Boolean {
        val id = PROMISE_ID.find(lastScript.orEmpty())?.groupValues?.get(1) ?: return false
        if (!answered.add(id)) return false
        web.webInterface.jsEvaluator.resolveNativePromise(id, value)
        idle()
        return true
    }

    /** The script `navigateTo(route)` evaluates. */
    fun navigationTo(route: String) =
        "window.location.hash = '/redirect-mobile?redirectTo=' + ${JSONObject.quote(route)}"

    /** The texts of the snackbars put in the activity's window. */
    fun snackbarTexts(): List<String> = textsWithId(activity.window.decorView, R.id.snackbar_text)

    companion object {
        const val PAGE = "https://appassets.androidplatform.net/assets/webapp/index.html"
        private val PROMISE_ID = Regex("resolveNativePromise\\('([0-9a-f-]+)'")

        fun start(intent: Intent? = null): WebAppSide {
            val controller =
                if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
                else Robolectric.buildActivity(MainActivity::class.java, intent)
            controller.setup()
            idle()
            return WebAppSide(controller)
        }

        fun textsWithId(view: View, id: Int): List<String> =
            when {
                view.id == id && view is TextView -> listOf(view.text.toString())
                view is ViewGroup -> (0 until view.childCount).flatMap { textsWithId(view.getChildAt(it), id) }
                else -> emptyList()
            }
    }
}
