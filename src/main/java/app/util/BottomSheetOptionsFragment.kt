/*
 * Builds a vertical list of TextViews from the Option list that newInstance puts in the arguments.
 * A tap writes the option's text string id to the activity-scoped BottomSheetOptionsViewModel and
 * closes the sheet, so the host reads the choice from its own instance of that view model.
 */
package app.util

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.parcelize.Parcelize

/**
 * A bottom sheet listing options; the one tapped goes to the activity's
 * [BottomSheetOptionsViewModel] and the sheet closes.
 */
class BottomSheetOptionsFragment : BottomSheetDialogFragment() {

  @Parcelize
  data class Option(@DrawableRes val icon: Int, @StringRes val text: Int) : Parcelable

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Taken from the activity so the host activity observes the same instance.
    val viewModel = ViewModelProvider(requireActivity()).get(BottomSheetOptionsViewModel::class.java)
    // 16dp in pixels; at density 2.0 this is 32.
    val padding = (16 * resources.displayMetrics.density).toInt()
    return LinearLayout(requireContext()).apply {
      orientation = LinearLayout.VERTICAL
      // requireArguments throws when there are no arguments; a missing list leaves the sheet
      // empty.
      requireArguments().getParcelableArrayList<Option>(OPTIONS)?.forEach { option ->
        addView(TextView(context).apply {
          setText(option.text)
          setCompoundDrawablesRelativeWithIntrinsicBounds(option.icon, 0, 0, 0)
          compoundDrawablePadding = padding
          setPadding(padding, padding, padding, padding)
          setOnClickListener {
            // Only the text id is passed, so two options with the same text can't be told apart.
            viewModel.options.value = option.text
            dismiss()
          }
        })
      }
    }
  }

  companion object {
    private const val OPTIONS = "options"

    fun newInstance(options: ArrayList<Option>) = BottomSheetOptionsFragment().apply {
      // The ArrayList of Parcelable options is put into the bundle by bundleOf.
      arguments = bundleOf(OPTIONS to options)
    }
  }
}
