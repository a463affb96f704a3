package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A list dialog: shows the items set with [setData] and hands the one picked to the handler.
 */
class ActionSheet(private val context: Context) {

  private var items: List<String> = emptyList()
  private var onSelected: (String) -> Unit = {}

  fun setData(items: List<String>) {
    this.items = items
  }

  fun setOnSelectedHandler(handler: (String) -> Unit) {
    onSelected = handler
  }

  fun build(): AlertDialog = AlertDialog.Builder(context)
      .setItems(items.toTypedArray()) { _, index -> onSelected(items[index]) }
      .create()
}

fun actionSheet(context: Context, block: ActionSheet.() -> Unit) = ActionSheet(context).block()
