/*
 * Holds the payment selection shared between payment screens as LiveData plus plain fields.
 * updatePaymentWithGPayToken fetches and saves a PCI token and exchanges the Google Pay token for
 * a payment token. It then rewrites selectedMethod as a new wallet purchase built from
 * selectedWallet, an existing wallet with the token, or plain Google Pay. Failures are reported as
 * string resource ids on errorMessageId. The rewrite reads selectedMethod.value, so the method and
 * selectedWallet must be set before the call.
 */
package app.payment.confirm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.payment.PaymentMethod
import app.wallet.carousel.WalletCarouselAdapter
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.payments.PCIPaymentRepository
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.user.UserRepository
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletPurchaseData
import kotlinx.coroutines.launch
import javax.inject.Inject
import logging.Log
import payment.GooglePayOption
import payment.WalletOption
import payment.WalletPurchaseOption

class SelectedPaymentSharedViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val pciTokenRepository: PCITokenRepository,
    private val pciPaymentRepository: PCIPaymentRepository
) : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val errorMessageId = MutableLiveData<Int>()
    val selectedCard = MutableLiveData<Card>()
    val selectedMethod = MutableLiveData<PaymentMethod>()
    /** A card just added elsewhere; it is selected when [hasWallet] emits anything but false. */
    val addedCard = MutableLiveData<Card>()
    val hasWallet = MutableLiveData<Boolean?>()

    var fee: Float? = null
    var wallet: Wallet? = null
    var selectedWallet: WalletCarouselAdapter.WalletItem? = null
    var checkoutPending: Boolean = false

    /**
     * Clears the pending checkout, loading, method and chosen wallet, but leaves the card, fee,
     * wallet and error untouched. It uses setValue, so it must run on the main thread.
     */
    fun reset() {
        checkoutPending = false
        loading.value = false
        selectedMethod.value = null
        selectedWallet = null
    }

    fun setLoading(value: Boolean) {
        loading.value = value
    }

    fun setSelectedCard(card: Card) {
        selectedCard.value = card
    }

    /**
     * postValue can be called from any thread, but the value lands later, so reading
     * selectedMethod.value right after this may still give the old method.
     */
    fun setSelectedMethod(selectedMethod: PaymentMethod) {
        this.selectedMethod.postValue(selectedMethod)
    }

    /**
     * Returns the launched Job. A PCI-token error stops the flow before the payment-token request
     * is made.
     */
    fun updatePaymentWithGPayToken(gPayToken: String) = viewModelScope.launch {
        val pciResource = userRepository.getPCITokenAsync()
        if (pciResource.error != null) {
            Log.error("${pciResource.error}: ${pciResource.message}")
            errorMessageId.postValue(R.string.error_network)
            return@launch
        }

        // Data missing without an error also counts as a network failure.
        pciResource.data?.let {
            pciTokenRepository.save(it)
        } ?: run {
            errorMessageId.postValue(R.string.error_network)
            return@launch
        }

        val resource = pciPaymentRepository.getPCITokenAsync(gPayToken)
        resource.data?.let { paymentToken ->
            val token = paymentToken.token
            when {
                // Card id and type come from the current method when it is a WalletPurchaseOption.
                // The offer fields come from selectedWallet, defaulting to 0, 0f or "" when none
                // is chosen.
                selectedMethod.value?.type == PaymentMethod.PaymentMethodType.NEW_WALLET -> {
                    val walletOption: WalletPurchaseOption? = selectedMethod.value as? WalletPurchaseOption
                    setSelectedMethod(
                        WalletPurchaseOption(
                            WalletPurchaseData(
                                cardId = walletOption?.wallet?.cardId,
                                cardType = walletOption?.wallet?.cardType ?: "",
                                offerId = selectedWallet?.offerId ?: 0L,
                                type = selectedWallet?.type ?: "",
                                currency = selectedWallet?.currency ?: "",
                                balance = selectedWallet?.balance ?: 0.0f,
                                cost = selectedWallet?.cost ?: 0.0f,
                                title = selectedWallet?.title ?: "",
                                color = selectedWallet?.color,
                                gPayToken = token
                            )
                        )
                    )
                    // Returning here skips the final error check for the wallet cases.
                    return@launch
                }
                // If the value is not a WalletOption, nothing is set.
                selectedMethod.value?.type == PaymentMethod.PaymentMethodType.WALLET -> {
                    (selectedMethod.value as? WalletOption)?.let { option ->
                        setSelectedMethod(WalletOption(option.wallet, token))
                    }
                    return@launch
                }
                else -> setSelectedMethod(GooglePayOption(token))
            }
        }

        // Fires when no payment token came back, or in the Google Pay case when an error came
        // along with data.
        if (resource.data == null || resource.error != null) {
            Log.error("${resource.error}: ${resource.message}")
            errorMessageId.postValue(R.string.error_network)
        }
    }
}
