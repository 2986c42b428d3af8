/*
 * Stores bitmaps as PNG files in a "favicons" folder under the app's cache directory and reads
 * them back until they are a day old. Every method resolves the folder again through
 * getCacheDirectory, which creates it if missing. readBitmap deletes a stale file on the first
 * read after it expires.
 */
package app.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FileBitmapCache(val context: Context) {

    /**
     * Compared in isExpired as 86,400,000 ms, which still fits in an Int.
     */
    private val maxAgeSeconds: Int = 60 * 60 * 24 * 1 // 1 day

    fun getCacheDirectory(context: Context): File {
        val cacheDirectoryPath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                context.externalCacheDir!!.path
            } else {
                context.cacheDir.path
            }
        val cacheDir = File("$cacheDirectoryPath${File.separator}favicons")
        if (!cacheDir.exists()) {
            // mkdir creates only the last folder level, so the parent cache directory must already
            // exist.
            cacheDir.mkdir()
        }
        return cacheDir
    }

    fun readBitmap(filename: String): Bitmap? {
        val cacheDirectory = getCacheDirectory(context)
        val file = File(cacheDirectory, filename)
        if (!file.exists()) {
            return null
        }

        var inputStream: FileInputStream? = null
        try {
            // An expired file is deleted and reported as a miss, so callers fetch again and write
            // a fresh copy.
            if (isExpired(filename)) {
                deleteFile(filename)
                return null
            }

            inputStream = file.inputStream()
            // decodeStream returns null for data it cannot decode, so a corrupt file also reads as
            // a miss.
            return BitmapFactory.decodeStream(inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }

        return null
    }

    fun writeBitmap(filename: String, bitmap: Bitmap): Boolean {
        val cacheDirectory = getCacheDirectory(context)
        val file = File(cacheDirectory, filename)
        var outputStream: FileOutputStream? = null
        try {
            outputStream = file.outputStream()
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            outputStream?.close()
        }
        return false
    }

    fun isExpired(fileName: String): Boolean {
        val cacheDirectory = getCacheDirectory(context)
        val file = File(cacheDirectory, fileName)
        // lastModified is 0 for a missing file, so such a name counts as expired.
        val lastModifiedMillis = file.lastModified()
        val ageMillis = System.currentTimeMillis() - lastModifiedMillis
        return ageMillis > maxAgeSeconds * 1000
    }

    fun deleteFile(filename: String): Boolean {
        val cacheDirectory = getCacheDirectory(context)
        val file = File(cacheDirectory, filename)
        return file.delete()
    }
}
