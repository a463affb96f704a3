/*
 * Scales a bitmap so its shorter side is at most minSideSize, keeping the aspect ratio. It then
 * compresses the result as JPEG at compressQuality and returns the bytes as Base64 text.
 */
package image.encode

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

fun Bitmap.encodeBase64(encodeOptions: BitmapEncodeOptions): String {
    // For 800x600 with minSideSize 300, the else branch gives height 300 and width 300/600*800 =
    // 400. A smaller bitmap keeps its own size.
    val (newWidth, newHeight) = if (width <= height) {
        val newWidth: Int = minOf(width, encodeOptions.minSideSize)
        val newHeight: Int = ((newWidth / width.toFloat()) * height).roundToInt()
        newWidth to newHeight
    } else {
        val newHeight: Int = minOf(height, encodeOptions.minSideSize)
        val newWidth: Int = ((newHeight / height.toFloat()) * width).roundToInt()
        newWidth to newHeight
    }
    val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
    val outputStream = ByteArrayOutputStream()
    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, encodeOptions.compressQuality, outputStream)
    return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT) ?: ""
}
