/*
 * Resumes a waiting coroutine with the string result as a Boolean, where only "true" in any letter
 * case gives true.
 */
package webbridge

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BooleanResultCallback(private val continuation: Continuation<Boolean>) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        continuation.resume(value.toBoolean())
    }
}
