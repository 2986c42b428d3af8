package app.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.exceptions.ErrorDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** This bridge lets native code wait for the result of a JavaScript promise evaluated in the
 * webview. It exposes a JavaScript interface to the webview to resolve or reject a native promise.
 * The native side suspends on a continuation while the JS part is executing. When the JS part is
 * done, it calls the resolve or reject method of the bridge, which resumes the continuation with
 * the result of the JS part or with an exception.
 */
internal class NativePromiseBridge : WebViewClient(), ContinuationResolver {
    override lateinit var webView: WebView
    override val pendingPromises: ArrayList<Pair<String, Continuation<String>>> = ArrayList()

    @JavascriptInterface
    fun resolveNativePromise(
        promiseId: String,
        value: String?,
    ) {
        MainScope().launch {
            settlePromise(promiseId, isError = false, value = value)
        }
    }

    @JavascriptInterface
    fun rejectNativePromise(
        promiseId: String,
        value: String?,
    ) {
        MainScope().launch {
            settlePromise(promiseId, isError = true, value = value)
        }
    }

    /**  Creates a continuation that waits for the result of the JS code parameter.
     * If the JS code result is an error, the continuation is resumed with an exception.
     * If the JS code result is a successful response, the continuation is resumed with the result
     * of the JS code.
     * @param jsCode The JS code that will be executed in the WebView and its result will be
     * passed to the continuation depending on the result of the JS code.
     * @param async If true, the JS code is wrapped in an async function; otherwise the JS code
     * itself must evaluate to a promise. The continuation stays suspended until the promise is
     * resolved or rejected.
     * */
    suspend fun createContinuation(
        jsCode: String, async: Boolean = false,
    ): String =
        withContext(Dispatchers.Main) {
            handleCreatingOfContinuations(async, jsCode)
        }

    private suspend fun handleCreatingOfContinuations(
        async: Boolean, jsCode: String,
    ): String {
        val result =
            withContext(Dispatchers.Main) {
                suspendCoroutine { continuation ->
                    val nativePromiseId = UUID.randomUUID().toString()
                    pendingPromises.add(Pair(nativePromiseId, continuation))

                    val scriptWithAsyncFunctionWrapper =
                        if (async) {
                            "(async () => { return $jsCode } )()"
                        } else {
                            jsCode
                        }

                    // Chains handlers that report the promise's outcome back through the
                    // NativePromiseResolver interface.
                    val wrapperWithResolvers =
                        scriptWithAsyncFunctionWrapper +
                            ".then((data) => {\n                 if(typeof data === \"string\"){\n                    window.NativePromiseResolver.resolveNativePromise('$nativePromiseId', data)\n                    return\n                 }\n                 window.NativePromiseResolver.resolveNativePromise('$nativePromiseId',JSON.stringify(data))\n                 })".trimIndent() +
                            ".catch((err) => {\n                    console.error(\"Native promise was not resolved\", err)\n                    window.NativePromiseResolver.rejectNativePromise('$nativePromiseId', JSON.stringify(err))\n                    })".trimIndent()
                    webView.evaluateJavascript(wrapperWithResolvers, null)
                }
            }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun settlePromise(
        promiseId: String,
        isError: Boolean,
        value: String?,
    ): Boolean {
        val pendingPromise =
            pendingPromises.find {
                it.first == promiseId
            } ?: return false
        pendingPromises.remove(pendingPromise)

        if (isError) {
            val error =
                if (value == null) {
                    ErrorDetails(
                        name = "received_null_exception",
                        message =
                            """
                          The native SDK received null, from webview as error, this error should
                          never happen, if it does, there is a bug in the SDK.
                        """.trimIndent(),
                    )
                } else {
                    // A rejection that is no JSON object (a string or a number) becomes the message.
                    (try { JSONObject(value) } catch (e: JSONException) { JSONObject().put("message", value) }).let {
                        val name = it.optString("name")
                        val message = it.optString("message")
                        val code = it.optString("code")
                        val statusCode = it.optInt("status")
                        val stack = it.optString("stack")
                        val metadata = it.optString("additionalData")
                        ErrorDetails(
                            name = name,
                            message = message,
                            source = "WEBVIEW",
                            code = code,
                            status = statusCode,
                            stack = stack,
                            additionalData = metadata,
                        )
                    }
                }
            pendingPromise.second.resumeWithException(error)
        } else {
            (pendingPromise.second as Continuation<String?>).resume(value)
        }
        return true
    }
}
