package app.payment.confirm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import io.parking.core.data.Resource
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.user.UserRepository
import io.parking.core.data.wallet.WalletRepository
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneRepository
import javax.inject.Inject

/**
 * The user's payment methods for the payment list and the wallet screens: cards, wallets, wallet
 * offers, the user (for PayPal) and the quote's zone. Each read of a list loads it again.
 */
class PaymentViewModel @Inject constructor(
    private val zoneRepository: ZoneRepository,
    private val userRepository: UserRepository,
    private val walletRepository: WalletRepository,
    private val cardRepository: CardRepository
) : ViewModel() {

    private val zoneId = MutableLiveData<Long>()

    val zone: LiveData<Resource<Zone>> = zoneId.switchMap { zoneRepository.getZoneById(it) }

    val wallets
        get() = walletRepository.getWallets()

    val cards
        get() = cardRepository.getAll()

    val offers
        get() = walletRepository.getOffers()

    fun loadZone(id: Long) {
        zoneId.value = id
    }

    fun loadUser(forceRemote: Boolean) = userRepository.load(forceRemote)
}
