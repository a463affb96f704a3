package io.parking.core.ui.widgets.fees

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.util.formatCurrencyInLocale
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.lineitem.LineItem
import java.util.Locale

/**
 * The fee lines of a quote or a wallet purchase, one row each (its kind and amount), and the
 * total.
 */
class FeeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Line kinds the app adds itself, beside the server's (parking_fee, service_fee, ...). */
    enum class FeeType { WALLET_FUNDS, WALLET_BALANCE }

    init {
        orientation = VERTICAL
    }

    fun setFees(currency: String?, items: List<LineItem>, total: Float) {
        removeAllViews()
        items.forEach { item ->
            addRow(item.type.replace('_', ' ').lowercase(Locale.ROOT).replaceFirstChar { it.uppercase() }, item.amount, currency)
        }
        addRow(context.getString(R.string.total), total, currency)
    }

    private fun addRow(label: String, amount: Float, currency: String?) {
        addView(LinearLayout(context).apply {
            addView(TextView(context).apply { text = label }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(context).apply {
                gravity = Gravity.END
                // Without a currency (nothing chosen yet) the amount shows as a plain number.
                text = if (currency.isNullOrBlank()) String.format(Locale.ROOT, "%.2f", amount)
                else formatCurrencyInLocale(amount, currency, context)
            })
        })
    }
}
