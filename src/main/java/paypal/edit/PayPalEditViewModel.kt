/*
 * Hands the fragment the repository's deletePayPal LiveData. Every call to getDeleteResult calls
 * the repository again.
 */
package paypal.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.user.UserRepository
import javax.inject.Inject

class PayPalEditViewModel @Inject constructor(
    private val repository:UserRepository
) : ViewModel() {

    fun getDeleteResult(): LiveData<Resource<Unit>> {
        return repository.deletePayPal()
    }
}
