/*
 * Stores, reads and removes string values by key for a bridge, all in one private
 * SharedPreferences file. handle switches to the IO dispatcher, routes each command to its method,
 * and rejects the promise with the command name and error message if anything throws, such as a
 * missing key field.
 */
package app.adapter

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class LocalStorageAdapter(private val context: Context) : Adapter() {

    override fun getCommands() = arrayListOf(
        "localStorageRemove",
        "localStorageGet",
        "localStorageSet",
    )

    override suspend fun handle(command: String, callbackId: String, json: String) {
        withContext(Dispatchers.IO) {
            try {
                when (command) {
                    "localStorageRemove" -> localStorageRemove(callbackId, json)
                    "localStorageGet" -> localStorageGet(callbackId, json)
                    "localStorageSet" -> localStorageSet(callbackId, json)
                }

            } catch (ex: Exception) {
                rejectPromise(callbackId,"${command} LocalStorageAdapterError: ${ex.message}")
            }
        }
    }

    /**
     * Resolves with the stored string, or with null when the key was never set or has been
     * removed.
     */
    private suspend fun localStorageGet(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val key = obj.getString("key")
        val sharedPreferences = context.getSharedPreferences("password_manager_sdk_local_storage", Context.MODE_PRIVATE)
        return resolvePromise(
            callbackId,
            sharedPreferences.getString(key, null)
        )
    }

    private suspend fun localStorageRemove(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val key = obj.getString("key")
        val sharedPreferences = context.getSharedPreferences("password_manager_sdk_local_storage", Context.MODE_PRIVATE)
        // commit writes synchronously before returning, which is acceptable here because handle
        // already runs on the IO dispatcher.
        sharedPreferences.edit().remove(key).commit()
        resolvePromise(callbackId, null)
    }

    private suspend fun localStorageSet(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val key = obj.getString("key")
        // Both key and value are required. A missing field throws JSONException, which handle
        // turns into a rejection, so nothing is written.
        val value = obj.getString("value")
        val sharedPreferences = context.getSharedPreferences("password_manager_sdk_local_storage", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(key, value).commit()
        resolvePromise(callbackId, null)
    }
}
