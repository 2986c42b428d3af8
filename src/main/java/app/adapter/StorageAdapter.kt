package app.adapter

import android.content.Context
import app.autofill.AutofillCache
import app.cache.KeyValueDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class StorageAdapter(val context: Context) : BaseAdapter() {

    private val previewCache = AutofillCache(context)
    private lateinit var storageDriver: KeyValueDatabase


    override suspend fun handleCommands(command: String, callbackId: String, json: String) {
        withContext(Dispatchers.IO) {
            try {
                when (command) {
                    "storeAutoFillPreviewCache" -> storePreviewCache(callbackId, json)
                    "storageInit" -> {
                        val obj = JSONObject(json)
                        val dbName = obj.getString("dbName")
                        storageDriver = KeyValueDatabase(context, dbName)
                        sendResult(callbackId, "")
                    }

                    "storageClearAll" -> {
                        storageDriver.clearTables()
                        sendResult(callbackId, null)
                    }

                    "storageGet" -> getValue(callbackId, json)
                    "storageSet" -> setValue(callbackId, json)
                    "storageClear" -> clearCollection(callbackId, json)
                    "storageClose" -> {
                        storageDriver.close()
                        sendResult(callbackId, "")
                    }

                    "storageDelete" -> deleteKey(callbackId, json)
                    "storageGetAll" -> getAllKeys(callbackId, json)
                }
            } catch (e: Exception) {
                val name = "$command StorageAdapterError"
                val message = "$name: ${e.message}"
                handleError(callbackId, message)
            }
        }
    }

    override fun supportedCommands(): ArrayList<String> {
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
            CacheAutoFillAccountsJob(this@StorageAdapter, json).invoke(this)
        }
        sendResult(callbackId, null)
    }

    private suspend fun clearCollection(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val tableName = storageDriver.quoteTableName(collectionName)
        var tableExists = false
        val cursor = storageDriver.database.rawQuery(
            "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
            arrayOf(tableName)
        )
        cursor.use {
            if (it.moveToFirst() && it.getInt(0) > 0) {
                tableExists = true
            }
        }

        if (tableExists) {
            storageDriver.database.delete(storageDriver.quoteTableName(collectionName), null, null)
        }
        sendResult(callbackId, "")
    }

    private suspend fun deleteKey(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")
        try {
            storageDriver.database.delete(
                storageDriver.quoteTableName(collectionName),
                "key=?",
                arrayOf(key)
            )
        } catch (e: Exception) {
            e.message
        }
        sendResult(callbackId, "")
    }

    private suspend fun getValue(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")

        val getValueResult = storageDriver.getValue(collectionName, key)
        if (getValueResult != null) {
            sendResult(callbackId, getValueResult)
        } else {
            sendResult(callbackId, "")
        }
    }

    private suspend fun getAllKeys(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val getAllKeysRes = storageDriver.getAllValues(collectionName)
        sendResult(callbackId, JSONArray(getAllKeysRes).toString())
    }

    private suspend fun setValue(callbackId: String, json: String) {
        val obj = JSONObject(json)
        val collectionName = obj.getString("collectionName")
        val key = obj.getString("key")
        val value = obj.getString("value")
        storageDriver.putValue(collectionName, key, value)
        sendResult(callbackId, "")
    }

}
