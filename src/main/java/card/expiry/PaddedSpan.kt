/*
 * Draws its text unchanged at x but reports a width larger by padding, so the extra space follows
 * the text.
 */
package card.expiry

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class PaddedSpan(private val padding: Int) : ReplacementSpan() {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text != null) {
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
    }


    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val widths = FloatArray(end - start)
        paint.getTextWidths(text, start, end, widths)
        // Per-character widths 10.5 and 9.7 sum to 20.2, which truncates to 20; with padding 8 the
        // size is 28.
        return padding + widths.reduce { acc, width -> acc + width }.toInt()
    }
}
