package paypal.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.user.UserRepository

class PayPalEditViewModel(
    private val repository:UserRepository
) : ViewModel() {

    /**
     * Delegates to the repository on every call. Nothing is cached here.
     */
    fun getDeleteResult(): LiveData<Resource<Unit>> {
        return repository.deletePayPal()
    }
}
