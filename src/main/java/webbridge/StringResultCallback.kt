/*
 * Resumes a waiting coroutine with the string passed to onReceiveValue, unchanged.
 */
package webbridge

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StringResultCallback(private val continuation: Continuation<String>) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        continuation.resume(value)
    }
}
