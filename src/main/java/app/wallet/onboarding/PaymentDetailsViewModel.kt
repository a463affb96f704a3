/*
 * Gives the onboarding payment screen the current user id and forwards wallet creation to
 * WalletRepository.
 */
package app.wallet.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.payment.PaymentMethod
import io.parking.core.data.Resource
import io.parking.core.data.user.UserRepository
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject

class PaymentDetailsViewModel @Inject constructor(private val userRepository: UserRepository,
                                                  private val walletRepository: WalletRepository) : ViewModel() {

    fun getUserId(): LiveData<Long> = userRepository.userIdLiveData

    /**
     * Passes only paymentItem.paymentData; the fragment supplies the wallet cost as initialAmount
     * and the shared fee, or the cost, as rechargeAmount.
     */
    fun createWallet(offerId: Long, paymentItem: PaymentMethod, initialAmount: Float, rechargeAmount: Float): LiveData<Resource<Wallet>> {
        return walletRepository.createWallet(offerId, paymentItem.paymentData, initialAmount, rechargeAmount)
    }
}
