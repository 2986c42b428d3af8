/*
 * Routes bridge commands to a key-value SQLite store chosen by database name, and settles each
 * call by resolving or rejecting the promise for its callbackId. handle runs every command on the
 * IO dispatcher and dispatches on the command name. Any exception becomes a rejection.
 * storageDriver is shared by all storage commands, and only storageInit assigns it. Until then,
 * reading the lateinit property throws, so those commands are rejected. Autofill preview data is
 * handed to a job that receives this adapter.
 */
package app.adapter

import android.content.Context
import app.autofill.AutofillCache
import app.cache.KeyValueDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class StorageAdapter(val context: Context) : Adapter() {

    internal val previewCache = AutofillCache(context)
    /**
     * Assigned only by storageInit, and replaced on each later storageInit.
     */
    private lateinit var storageDriver: KeyValueDatabase


    override suspend fun handle(command: String, callbackId: String, json: String) {
        withContext(Dispatchers.IO) {
            try {
                when (command) {
                    "storeAutoFillPreviewCache" -> storePreviewCache(callbackId, json)
                    "storageInit" -> {
                        val obj = JSONObject(json)
                        val dbName = obj.getString("dbName")
                        // Closes the previous database before switching, so a second storageInit
                        // with another dbName does not leave the first one open.
                        if (::storageDriver.isInitialized) storageDriver.close()
                        storageDriver = KeyValueDatabase(context, dbName)
                        resolvePromise(callbackId, "")
                    }

                    "storageClearAll" -> {
                        storageDriver.clearTables()
                        resolvePromise(callbackId, null)
                    }

                    "storageGet" -> getValue(callbackId, json)
                    "storageSet" -> setValue(callbackId, json)
                    "storageClear" -> clearCollection(callbackId, json)
                    "storageClose" -> {
                        storageDriver.close()
                        resolvePromise(callbackId, "")
                    }

                    "storageDelete" -> deleteKey(callbackId, json)
                    "storageGetAll" -> getAllValues(callbackId, json)
                }
            } catch (e: Exception) {
                // For example, a failing storageGet rejects with "storageGet StorageAdapterError:
                // " followed by the exception message.
                val name = "$command StorageAdapterError"
                val message = "$name: ${e.message}"
                rejectPromise(callbackId, message)
            }
        }
    }

    override fun getCommands(): ArrayList<String> {
        return ArrayList(
            listOf(
                "storageInit",
                "storageGet",
                "storageSet",
                "storageDelete",
                "storageClear",
                "storageGetAll",
                "storageClearAll",
                "storageClose",
                "updateAccounts",
                "storeAutoFillPreviewCache"
            )
        )
    }

    private suspend fun storePreviewCache(callbackId: String, json: String) {
        withContext(Dispatchers.IO) {
            // Any exception from the job propagates to handle and rejects the promise instead of
            // resolving it.
            CacheAutoFillAccountsJob(this@StorageAdapter, json).invoke()
        }
        // Runs only after withContext returns, so the promise settles once the job has finished.
        resolvePromise(callbackId, null)
    }

    private suspend fun clearCollection(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        var tableExists = false
        // Checks sqlite_master first, so clearing a collection whose table was never created
        // resolves without error.
        val cursor = storageDriver.db.rawQuery(
            "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
            arrayOf(collectionName)
        )
        cursor.use {
            if (it.moveToFirst() && it.getInt(0) > 0) {
                tableExists = true
            }
        }

        if (tableExists) {
            // The table name cannot be bound as a query parameter, so it goes through
            // quoteTableName. A null where clause deletes every row but keeps the table.
            storageDriver.db.delete(storageDriver.quoteTableName(collectionName), null, null)
        }
        resolvePromise(callbackId, "")
    }

    private suspend fun deleteKey(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")
        try {
            // As in clearCollection, the table name is quoted rather than bound, and only the key
            // is passed as a parameter.
            storageDriver.db.delete(
                storageDriver.quoteTableName(collectionName),
                "key=?",
                arrayOf(key)
            )
        } catch (e: Exception) {
            // A missing table holds no key to delete; any other failure rejects the promise.
            if (e.message?.contains("no such table") != true) throw e
        }
        resolvePromise(callbackId, "")
    }

    private suspend fun getValue(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")

        // A null result resolves as an empty string, so callers cannot tell a missing key from a
        // stored empty value.
        val getValueResult = storageDriver.getValue(collectionName, key)
        if (getValueResult != null) {
            resolvePromise(callbackId, getValueResult)
        } else {
            resolvePromise(callbackId, "")
        }
    }

    private suspend fun getAllValues(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val allValues = storageDriver.getAllValues(collectionName)
        // Whatever getAllValues returns is wrapped in a JSONArray and sent as JSON array text.
        resolvePromise(callbackId, JSONArray(allValues).toString())
    }

    private suspend fun setValue(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")
        val value = obj.getString("value")
        // The value is stored as the raw string taken from the request JSON.
        storageDriver.putValue(collectionName, key, value)
        resolvePromise(callbackId, "")
    }

}
