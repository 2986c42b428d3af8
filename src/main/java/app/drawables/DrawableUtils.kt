/*
 * Renders a Drawable into a Bitmap at its intrinsic size. A BitmapDrawable hands back its own
 * bitmap, or a rescaled copy of it. Any other drawable is drawn onto a new ARGB_8888 bitmap.
 */
package app.drawables

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object DrawableUtils {
    fun toBitmap(drawable: Drawable): Bitmap {
        val origWidth: Int = drawable.getIntrinsicWidth()
        val origHeight: Int = drawable.getIntrinsicHeight()
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap == null) throw IllegalArgumentException("bitmap is null")
            if (origWidth == drawable.bitmap.width && origHeight == drawable.bitmap.height) {
                return drawable.bitmap
            } else {
                // Sizes differ, so a filtered copy is made: a 100x100 bitmap with a 200x200
                // intrinsic size gives a new 200x200 bitmap.
                return Bitmap.createScaledBitmap(drawable.bitmap, origWidth, origHeight, true)
            }
        }
        val origBounds = drawable.bounds
        val origLeft = origBounds.left
        val origTop = origBounds.top
        val origRight = origBounds.right
        val origBottom = origBounds.bottom
        val bitmap = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.ARGB_8888)
        // Drawing fills the drawable's bounds, so they are pointed at the bitmap's area only for
        // this draw and restored afterwards, leaving the caller's bounds unchanged.
        drawable.setBounds(0, 0, origWidth, origHeight)
        drawable.draw(Canvas(bitmap))
        drawable.setBounds(origLeft, origTop, origRight, origBottom)
        return bitmap
    }
}
