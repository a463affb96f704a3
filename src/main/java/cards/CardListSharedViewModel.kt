package cards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The card list's state shared by the screens of one activity: whether PayPal was just deleted.
 */
class CardListSharedViewModel : ViewModel() {

    val payPalDeleted = MutableLiveData<Boolean>()
}
