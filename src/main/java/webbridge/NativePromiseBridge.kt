package webbridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Bridge between JS and native side which lets JS settle promises created on the native side.
 */
class NativePromiseBridge : WebViewClient() {
    @JvmField
    var webView: WebView? = null

    // Pending promises as (promise id, callback taking the success flag and the result).
    @JvmField
    val pendingPromises = ArrayList<Pair<String, (Boolean, String?) -> Unit>>()

    fun resolvePendingPromise(
        promiseId: String,
        success: Boolean,
        result: String?
    ) {
        // The entry is removed before the callback runs, so each promise settles at most once. An
        // unknown or already settled id is ignored.
        pendingPromises.find { it.first == promiseId }?.let { pending ->
            pendingPromises.remove(pending)
            pending.second.invoke(success, result)
        }
    }

    /**
     * Used from JS side to resolve a pending promise that was created on the native side.
     */
    @JavascriptInterface
    fun resolveNativePromise(promiseId: String, result: String?) {
        // JavascriptInterface methods are called on a WebView background thread. Posting to the
        // main looper keeps every access to pendingPromises on the main thread.
        Handler(Looper.getMainLooper()).post {
            resolvePendingPromise(promiseId, true, result)
        }
    }

    /**
     * Used from JS side to reject a pending promise that was created on the native side.
     */
    @JavascriptInterface
    fun rejectNativePromise(promiseId: String, message: String?) {
        Handler(Looper.getMainLooper()).post {
            resolvePendingPromise(promiseId, false, message)
        }
    }

    companion object {
        @JvmField
        val NO_PROMISE_ID = 0
    }
}
