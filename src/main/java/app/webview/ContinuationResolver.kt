/*
 * Exposes a webview and suspended continuations keyed by promise identifier.
 */
package app.webview

import android.webkit.WebView
import kotlin.coroutines.Continuation

internal interface ContinuationResolver {
    val webView: WebView
    val pendingPromises: ArrayList<Pair<String, Continuation<String>>>
}
