/*
 * Rebuilds its rows from a list of typed items: setDetailItems clears the inner container, then
 * each item's type decides how its untyped value is cast and formatted before addRow appends a
 * horizontal label-and-value row. Titles and totals are bold. Apart from TITLE, every item must
 * carry the value shape its type expects, or the casts throw ClassCastException.
 */
package io.parking.core.ui.widgets.details

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.util.formatCurrencyInLocale
import app.util.formatDateTime
import com.passportparking.mobile.asburypark.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

/**
 * A card of detail rows, one per [Item], in its [R.id.topContainer]: a bold title, "label value"
 * rows for text, times (in the zone's time) and fees, and the total.
 */
class DetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Type { TITLE, STRING, TIME, FEE, TOTAL }

    /**
     * TITLE holds a String, STRING a Pair of label and text, TIME a [TimeValue], FEE a Pair of
     * label and [AmountValue], TOTAL an [AmountValue].
     */
    data class Item(val type: Type, val value: Any?)

    data class AmountValue(val amount: Float, val currency: String)

    data class TimeValue(val label: String, val time: OffsetDateTime, val timeZone: String)

    private val topContainer = LinearLayout(context).apply {
        id = R.id.topContainer
        orientation = VERTICAL
    }

    init {
        orientation = VERTICAL
        addView(topContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setDetailItems(items: List<Item>) {
        topContainer.removeAllViews()
        items.forEach { item ->
            when (item.type) {
                // The safe cast turns a value that isn't a String into a blank title row with no
                // value column.
                Type.TITLE -> addRow(item.value as? String, null, true)
                Type.STRING -> (item.value as Pair<*, *>).let { addRow(it.first as String?, it.second as String?, false) }
                Type.TIME -> (item.value as TimeValue).let {
                    // ZoneId.of throws for an unknown zone id. The time shows in that zone, so a
                    // 12:00 UTC instant with "America/New_York" shows as 07:00 or 08:00, depending
                    // on daylight saving time.
                    addRow(it.label, formatDateTime(it.time, context, ZoneId.of(it.timeZone)), false)
                }
                Type.FEE -> (item.value as Pair<*, *>).let {
                    addRow(it.first as String?, formatAmount(it.second as AmountValue), false)
                }
                // The label comes from resources; the item carries only the amount and currency.
                Type.TOTAL -> addRow(context.getString(R.string.total), formatAmount(item.value as AmountValue), true)
            }
        }
    }

    private fun formatAmount(value: AmountValue) = formatCurrencyInLocale(value.amount, value.currency, context)

    /**
     * The label's zero width and weight 1 make it fill the space the value leaves, so values line
     * up at the right edge.
     */
    private fun addRow(label: String?, value: String?, bold: Boolean) {
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        row.addView(TextView(context).apply {
            text = label
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // With no value, the label takes the whole row, as titles do.
        if (value != null) {
            row.addView(TextView(context).apply {
                text = value
                if (bold) setTypeface(typeface, Typeface.BOLD)
            })
        }
        topContainer.addView(row)
    }
}
