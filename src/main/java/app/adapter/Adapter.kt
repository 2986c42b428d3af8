/*
 * Base for command handlers that report asynchronous results through two optional callbacks,
 * switching to the main dispatcher before invoking either, so receivers always run on the main
 * thread.
 */
package app.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class Adapter: CommandHandler {

    /**
     * When a callback is unset, resolving or rejecting does nothing.
     */
    var resolveCallback: ((promiseId: String, data: String?)->Unit)? = null
    var rejectCallback: ((promiseId: String, errorMessage: String)->Unit)? = null

    suspend fun rejectPromise(promiseId: String, errorMessage: String){
        withContext(Dispatchers.Main) { rejectCallback?.invoke(promiseId, errorMessage) }
    }

    suspend fun resolvePromise(promiseId: String, data: String?){
        withContext(Dispatchers.Main) { resolveCallback?.invoke(promiseId, data) }
    }
}
