/*
 * Holds the state of a payment confirmation screen as chained LiveData sources. A quote id drives
 * the quote through switchMap, and the loaded quote then drives the card list, while a separate
 * session id drives the loaded session. Starting, extending or matching a session reads the
 * current quote value, so setSelectedQuoteId must have been called and the quote must have loaded
 * first; otherwise these calls return an absent LiveData. Each session request is mapped through a
 * helper that copies its loading status into isLoading. Checkout events after a session is created
 * come from the coordinator and are exposed as sessionCreatedState.
 */
package app.payment.confirm

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.payment.PaymentMethod
import app.payment.PaymentMethod.PaymentMethodType
import io.parking.core.data.AbsentLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.quote.getWalletOption
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.SessionService.ExtensionPayment
import io.parking.core.data.session.SessionService.ThirdPartyFundingSource
import io.parking.core.data.user.UserRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.WalletRepository
import payment.WalletOption
import kotlin.math.ceil
import javax.inject.Inject

class PaymentSessionViewModel @Inject constructor(
    private val quoteRepository: QuoteRepository,
    private val cardRepository: CardRepository,
    private val sessionRepository: SessionRepository,
    private val walletRepository: WalletRepository,
    private val userRepository: UserRepository,
    private val settingsProvider: UserSettingsProvider,
    private val afterSessionCreatedCoordinator: AfterSessionCreatedCoordinator
) : ViewModel() {

    /**
     * Nullable, so a null id yields an absent quote. It is only written through
     * setSelectedQuoteId, which posts, so its value can lag right after that call.
     */
    private val quoteIdLiveData = MutableLiveData<Long?>()

    /**
     * A getter rather than a stored property, so each read asks the repository again.
     */
    val wallets
        get() = walletRepository.getWallets()

    private val sessionIdLiveData = MutableLiveData<Long>()
    /**
     * switchMap drops the previous session source each time a new id is set.
     */
    val sessionLiveData = sessionIdLiveData.switchMap { loadSession(it) }
    val quoteLiveData = quoteIdLiveData.switchMap { loadQuote(it) }
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Cards load only once a quote value exists; a null quote maps to an absent source.
     */
    val cardsLiveData = quoteLiveData.switchMap { loadCardsForQuote(it) }
    /**
     * Updated at once in setSelectedQuoteId, unlike quoteIdLiveData, whose value changes only when
     * the posted value is dispatched.
     */
    var selectedQuoteId: Long? = null
        private set

    var validationCode: String? = null

    private var location: Location? = null

    init {
        isLoading.postValue(false)
    }

    fun loadUser(forceRemote: Boolean) = userRepository.load(forceRemote)

    private fun loadSession(sessionId: Long) = sessionRepository.get(sessionId)

    private fun loadQuote(quoteId: Long?): LiveData<Quote> {
        return if (quoteId == null) AbsentLiveData.create() else quoteRepository.getQuote(quoteId)
    }

    private fun loadCardsForQuote(quote: Quote?): LiveData<Resource<List<Card>>> {
        return if (quote == null) AbsentLiveData.create() else cardRepository.getAll()
    }

    fun getLastUsedCard(): Long? = settingsProvider.lastUsedCard

    /**
     * Returns 0 for any non-wallet method or when the quote or option is missing. An extension
     * prices against the adjustments of the first payment option; a new session uses the total of
     * the first wallet option.
     */
    fun getRechargesNeeded(paymentItem: PaymentMethod?, isExtension: Boolean): Int {
        if (paymentItem is WalletOption) {
            val wallet = paymentItem.wallet
            if (isExtension) {
                val paymentOption = quoteLiveData.value?.paymentOptions?.firstOrNull() ?: return 0
                return calculateRecharges(wallet.balance, paymentOption.adjustments, wallet.rechargeAmount)
            } else {
                val quote = quoteLiveData.value ?: return 0
                val walletPaymentOption = quote.getWalletOption()?.firstOrNull() ?: return 0
                return calculateRecharges(wallet.balance, walletPaymentOption.total, wallet.rechargeAmount)
            }
        }
        return 0
    }

    // Number of wallet recharges needed to cover the part of the total the balance does not
    private fun calculateRecharges(balance: Float, total: Float, rechargeAmount: Float): Int {
        // Example: total 12, balance 5, recharge 5 gives missing 7, 7 / 5 = 1.4, rounded up to 2.
        // A non-positive recharge amount returns 0 instead of dividing.
        val missing = total - balance
        return if (missing > 0f && rechargeAmount > 0f) ceil(missing / rechargeAmount).toInt() else 0
    }

    fun onSessionCreated(sessionId: Long) {
        afterSessionCreatedCoordinator.onSessionCreated(sessionId)
    }

    fun setSmsEnabled(enabled: Boolean) {
        afterSessionCreatedCoordinator.setSmsEnabled(enabled)
    }

    fun setLocation(location: Location) {
        this.location = location
    }

    fun setLastUsedCard(cardId: Long?) {
        settingsProvider.lastUsedCard = cardId
    }

    fun setSelectedQuoteId(quoteId: Long) {
        selectedQuoteId = quoteId
        // Posts the value just stored, so the quote and then the cards reload through the
        // switchMap chain once it is dispatched.
        quoteIdLiveData.postValue(selectedQuoteId)
    }

    val sessionCreatedState: LiveData<CheckoutEvent>
        get() = afterSessionCreatedCoordinator.checkoutEvents()

    fun notifyFlowChanged(changed: Boolean) {
        afterSessionCreatedCoordinator.notifyFlowChanged(changed)
    }

    fun setSessionId(sessionId: Long) {
        // Uses setValue, so LiveData requires this call on the main thread.
        sessionIdLiveData.value = sessionId
    }

    /**
     * LOADING sets isLoading to true and every other status sets it to false; the resource is
     * passed through unchanged.
     */
    private fun updateLoading(session: Resource<Session>): Resource<Session> {
        when (session.status) {
            Status.LOADING -> {
                isLoading.postValue(true)
            }
            else -> {
                isLoading.postValue(false)
            }
        }
        return session
    }

    /**
     * Needs a loaded quote, or nothing starts and an absent LiveData is returned. Coordinates are
     * null if setLocation was never called.
     */
    fun startSessionForQuote(): LiveData<Resource<Session>> {
        return quoteLiveData.value?.let { quote ->
            sessionRepository.startSession(
                quote.id,
                location?.longitude,
                location?.latitude
            ).map { updateLoading(it) }
        } ?: AbsentLiveData.create()
    }

    /**
     * Same flow as startSessionForQuote, but also sends the method's paymentData.
     */
    fun startSessionWithPaymentMethod(paymentMethod: PaymentMethod): LiveData<Resource<Session>> {
        return quoteLiveData.value?.let { quote ->

            sessionRepository.startSession(
                quote.id,
                paymentMethod.paymentData,
                location?.longitude,
                location?.latitude
            ).map { updateLoading(it) }
        } ?: AbsentLiveData.create()
    }

    /**
     * The parameter shadows the validationCode property, which this call leaves unchanged.
     */
    fun startSessionWithValidationCode(validationCode: String): LiveData<Resource<Session>> {
        return quoteLiveData.value?.let { quote ->
            sessionRepository.startSession(
                quote.id,
                validationCode,
                location?.longitude,
                location?.latitude
            ).map { updateLoading(it) }
        } ?: AbsentLiveData.create()
    }

    fun addValidationCode(validationCode: String): LiveData<Resource<Quote>> {
        // Reads the id from quoteIdLiveData rather than selectedQuoteId, so it stays absent until
        // the posted id has been dispatched.
        return quoteIdLiveData.value?.let { quoteRepository.addValidationCode(it, validationCode) }
                               ?: AbsentLiveData.create()
    }

    /**
     * On SUCCESS, picks the first active session that has any transaction referencing the current
     * quote id. LOADING and other statuses keep their status with null data. With no quote loaded,
     * the id is null, so a session matches only through a transaction whose quoteId is null or a
     * null transaction.
     */
    private fun findSessionForQuote(resource: Resource<List<Session>>): Resource<Session> {
        when (resource.status) {
            Status.LOADING -> {
                isLoading.postValue(true)
            }
            Status.SUCCESS -> {
                isLoading.postValue(false)
                val localQuote = quoteLiveData.value
                val localQuoteId = localQuote?.id
                val activeSession =
                    resource.data?.firstOrNull { session ->
                        session?.transactions?.any { transaction ->
                            transaction?.quoteId == localQuoteId
                        } == true
                    }
                // The data is the matching session, or null when none matches, still with SUCCESS
                // status.
                return Resource(resource.status, activeSession)
            }
            else -> {
                isLoading.postValue(false)
            }
        }
        return Resource(resource.status, null)
    }

    fun loadActiveSession(): LiveData<Resource<Session>> {
        // Each call builds a new mapped LiveData over the active sessions, and each emission also
        // updates isLoading.
        return sessionRepository.getActiveSessionsAsLiveData().map { findSessionForQuote(it) }
    }

    fun extendSession(
        sessionId: Long?,
        paymentMethod: PaymentMethodType,
        gPayToken: String?
    ): LiveData<Resource<Session>> {
        // A null sessionId returns null from the let, so it falls to the same absent LiveData as a
        // missing quote.
        return quoteLiveData.value?.let { quote ->
            if (sessionId == null) return@let null
            val payment: ExtensionPayment? =
                when (paymentMethod) {
                    // A wallet extension sends the token only as a third-party funding source;
                    // with no token the payment is null.
                    PaymentMethodType.WALLET -> {
                        if (gPayToken != null) {
                            val thirdPartyFundingSource = ThirdPartyFundingSource(token = gPayToken)
                            ExtensionPayment(thirdPartyFundingSource = thirdPartyFundingSource)
                        } else {
                            null
                        }
                    }
                    // Sends the token, possibly null, together with the lowercased method name.
                    PaymentMethodType.GOOGLEPAY -> {
                        ExtensionPayment(
                            token = gPayToken,
                            method = paymentMethod.toString().lowercase()
                        )
                    }
                    else -> {
                        // Other method types extend with no payment object.
                        null
                    }
                }
            sessionRepository.extendSession(sessionId, quote.id, payment).map {
                updateLoading(it)
            }
        } ?: AbsentLiveData.create()
    }

    fun getCard(cardId: Long): LiveData<Resource<Card>> {
        return cardRepository.getCardById(cardId)
    }

    /**
     * Compares the first entry of each option's paymentMethods with the lowercased enum name.
     * Returns the first match, or null when the list is null or nothing matches.
     */
    fun findPaymentOption(
        selectedPaymentMethod: PaymentMethod,
        paymentOptions: List<PaymentOption?>?): PaymentOption? {
        return when (selectedPaymentMethod.type) {
            PaymentMethodType.WALLET -> {
                paymentOptions?.firstOrNull { paymentOption ->
                    paymentOption?.paymentMethods?.firstOrNull() ==
                        PaymentMethodType.WALLET.toString().lowercase()
                }
            }
            // Card matches any option whose first method is not wallet, offer, PayPal or Google
            // Pay. This includes options with a null or empty method list.
            PaymentMethodType.CARD -> {
                paymentOptions?.firstOrNull { paymentOption ->
                    val method = paymentOption?.paymentMethods?.firstOrNull()
                    method != PaymentMethodType.WALLET.toString().lowercase() &&
                        method != PaymentOption.PaymentOptionKeys.OFFER.toString().lowercase() &&
                        method != PaymentMethodType.PAYPAL.toString().lowercase() &&
                        method != PaymentMethodType.GOOGLEPAY.toString().lowercase()
                }
            }
            PaymentMethodType.PAYPAL -> {
                paymentOptions?.firstOrNull { paymentOption ->
                    paymentOption?.paymentMethods?.firstOrNull() ==
                        PaymentMethodType.PAYPAL.toString().lowercase()
                }
            }
            PaymentMethodType.GOOGLEPAY -> {
                paymentOptions?.firstOrNull { paymentOption ->
                    paymentOption?.paymentMethods?.firstOrNull() ==
                        PaymentMethodType.GOOGLEPAY.toString().lowercase()
                }
            }
            // A new wallet matches by the option's offer id equal to the selected method's id, not
            // by method name.
            PaymentMethodType.NEW_WALLET -> {
                paymentOptions?.firstOrNull { paymentOption ->
                    paymentOption?.offer?.id == selectedPaymentMethod.id
                }
            }
        }
    }
}
