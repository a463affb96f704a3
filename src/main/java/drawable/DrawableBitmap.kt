/*
 * Renders a Drawable into a Bitmap of the requested size. A BitmapDrawable whose config matches is
 * returned as is or scaled. Any other drawable is drawn onto a new bitmap, defaulting to
 * ARGB_8888, with its bounds swapped temporarily.
 */
package drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight, config: Bitmap.Config? = null): Bitmap {
    if (this is BitmapDrawable && (config == null || bitmap.config == config)) {
        return if (width == bitmap.width && height == bitmap.height) {
            bitmap
        } else {
            Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }

    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    // Restoring the saved bounds leaves the drawable laid out as the caller had it.
    setBounds(left, top, right, bottom)
    return bitmap
}
