/*
 * Routes a named command to the first registered adapter whose getCommands result contains it, and
 * launches handle in a new main-scope coroutine without waiting for it.
 */
package app.adapter

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AdapterGroup {
    val adapters = ArrayList<Adapter>()
    var errorCallback: ((promiseId: String, message: String)->Unit)? = null

    fun handleAdapterCommands(command: String, promiseId: String, data: String){
        adapters.forEach { adapter->
            if (adapter.getCommands().contains(command)){
                MainScope().launch { adapter.handle(command, promiseId, data) }
                // Returning here ensures only the first matching adapter runs; if none matches,
                // the miss goes to errorCallback, which is silently skipped when unset.
                return
            }
        }
        errorCallback?.invoke(promiseId, "Native call $command not found in any adapter.")
    }
}
