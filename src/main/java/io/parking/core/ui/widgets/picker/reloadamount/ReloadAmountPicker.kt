package io.parking.core.ui.widgets.picker.reloadamount

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.util.formatCurrencyInLocale
import com.passportparking.mobile.asburypark.R
import picker.PickerEvents

/**
 * Wallet reload amounts as pills, each showing what it adds to the wallet ([Item.value]) for what
 * it costs ([Item.fee]). The pill of the current recharge amount is marked.
 */
class ReloadAmountPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  data class Item(val fee: Float, val value: Float, val currency: String)

  var listener: PickerEvents.AmountPickerListener<Item>? = null

  private var items: List<Item> = listOf()

  init {
    orientation = VERTICAL
    LayoutInflater.from(context).inflate(R.layout.view_reload_amount_picker, this, true)
  }

  fun setTitle(title: String) {
    findViewById<TextView>(R.id.pickerTitle).text = title
  }

  fun setItems(items: List<Item>) {
    this.items = items
    val pills = findViewById<LinearLayout>(R.id.pills)
    pills.removeAllViews()
    items.forEach { item ->
      val pill = LayoutInflater.from(context).inflate(R.layout.view_picker_pill, pills, false) as TextView
      pill.text = context.getString(
        R.string.reload_amount_pill,
        formatCurrencyInLocale(item.value, item.currency, context),
        formatCurrencyInLocale(item.fee, item.currency, context)
      )
      pill.setOnClickListener { listener?.onItemSelected(item) }
      pills.addView(pill)
    }
  }

  /** Marks the pill that costs [fee]. */
  fun setRechargeAmount(fee: Float) {
    val pills = findViewById<LinearLayout>(R.id.pills)
    items.forEachIndexed { index, item -> pills.getChildAt(index).isSelected = item.fee == fee }
  }
}
