/*
 * Stores string values by string key in per-name SQLite tables inside one database file named from
 * the given name. No table exists at first. Each read or write that hits a missing table creates
 * it, with key as primary key, and then continues, so callers never create tables themselves. The
 * database is opened for writing in the constructor and kept in db for the object's lifetime.
 */
package app.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

internal class KeyValueDatabase internal constructor(
  context: Context,
  dbName: String
) : SQLiteOpenHelper(context, "SPSDKDB_$dbName", null, 1) {

  /**
   * Opened once at construction, which also creates the database file if it is absent.
   */
  internal val db: SQLiteDatabase = this.writableDatabase

  /**
   * Left empty because tables are created on demand, one per table name.
   */
  override fun onCreate(db: SQLiteDatabase) {
    /* NO-OP */
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    /* NO-OP */
  }

  private fun createTable(table: String) {
    val tableCreationSql =
      "CREATE TABLE IF NOT EXISTS '$table'(key TEXT PRIMARY KEY,value TEXT);"
    db.execSQL(tableCreationSql)
  }

  internal fun clearTables() {
    val tables: MutableList<String> = ArrayList()
    // In sqlite_master, column 1 is the object name, and rows of type 'table' list every table in
    // the file.
    val cur = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null)
    cur.moveToFirst()
    while (!cur.isAfterLast) {
      val tableName = cur.getString(1)

      // Explicitly filter 'android_metadata' and 'sqlite_sequence'.
      if (tableName != "android_metadata" && tableName != "sqlite_sequence") {
        tables.add(tableName!!)
      }
      cur.moveToNext()
    }
    cur.close()
    for (t in tables) {
      // Deletes rows only; the tables stay, so later reads find them empty rather than missing.
      db.delete(quoteTableName(t), null, null)
    }
  }

  /**
   * Wraps the name in single quotes, so "icons" becomes "'icons'".
   */
  internal fun quoteTableName(table: String): String = "'$table'"

  internal fun getValue(table: String, key: String): String? {
    try {
      // The table is only created when the query reports that it is missing.
      val cursor = db.query(
        quoteTableName(table), arrayOf("value", "key"), "key=?", arrayOf(key),
        null, null, null, null
      )
      // key is the primary key, so at most one row matches.
      return if (cursor.moveToFirst()) {
        val result = cursor.getString(cursor.getColumnIndexOrThrow("value"))
        cursor.close()
        result
      } else {
        cursor.close()
        null
      }
    } catch (ex: SQLiteException) {
      ex.message?.let {
        // A missing table is treated as empty: it is created and null is returned, so the next
        // access finds it.
        if (it.contains("no such table")) {
          createTable(table)
          return null
        }
      }

      throw ex
    }
  }

  internal fun getAllValues(table: String): List<String> {
    try {
      val cursor =
        db.query(quoteTableName(table), arrayOf("value", "key"), null, null, null, null, null, null)
      val result: MutableList<String> = ArrayList()
      while (cursor.moveToNext()) {
        val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
        result.add(value)
      }
      cursor.close()
      return result
    } catch (ex: SQLiteException) {
      ex.message?.let {
        if (it.contains("no such table")) {
          createTable(table)
          return ArrayList()
        }
      }
      throw ex
    }
  }

  /**
   * Replace semantics: writing an existing key overwrites its value, and a null value stores SQL
   * NULL.
   */
  internal fun putValue(table: String, key: String, value: String?) {

    val values = ContentValues()
    values.put("key", key)
    values.put("value", value)

    try {
      db.replaceOrThrow(quoteTableName(table), null, values)
    } catch (ex: SQLiteException) {
      ex.message?.let {
        if (it.contains("no such table")) {
          createTable(table)
          // Retried once after creating the table; this second call uses replace, which does not
          // throw on failure.
          db.replace(quoteTableName(table), null, values)
          return
        }
      }
      throw ex
    }
  }
}
