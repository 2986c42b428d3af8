/*
 * Turns a base64 string into a Bitmap and throws IllegalArgumentException when the bytes are not a
 * decodable image.
 */
package icon

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Decodes the base64 image of an icon. */
object BitmapDecoder {
    fun decode(base64: String): Bitmap {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Invalid icon data.")
    }
}
