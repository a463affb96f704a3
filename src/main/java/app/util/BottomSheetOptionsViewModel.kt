package app.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The option picked in a [BottomSheetOptionsFragment], as its text's string id.
 */
class BottomSheetOptionsViewModel : ViewModel() {
  val options = MutableLiveData<Int>()
}
