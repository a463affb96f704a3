package app.wallet.carousel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.extensions.show
import app.navigation.RouterNavigator
import app.payment.PaymentMethod
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.quote.getAcceptedOfferPaymentMethods
import io.parking.core.data.wallet.WalletPurchaseData
import io.parking.core.ui.widgets.payment.PaymentSelector
import javax.inject.Inject
import payment.CardPaymentOption
import payment.GooglePayOption
import payment.PaypalOption
import payment.WalletPurchaseOption

/**
 * Checkout's wallet offers, the twin of WalletOnboardingFragment: the server's offers for the quote
 * ([quoteId]) in the carousel and what pays for the wallet; continue selects the
 * wallet purchase as the checkout's payment and returns to the target, where paying buys it.
 */
class WalletCarouselController(args: Bundle?) : BaseWalletFragment(args) {

    @Inject
    lateinit var quoteRepository: QuoteRepository

    @Inject
    lateinit var navigator: RouterNavigator

    override val screenKey = "checkout_wallet_offers"

    private val quoteId get() = args.getSerializable("quoteId") as Long?

    override val paymentClickListener = View.OnClickListener { onContinue() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_wallet_carousel, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.wallet_carousel_title)
        setupToolbar(toolbar)
        super.onViewCreated(view)
    }

    /** The offers the quote has an offer option for, once both have loaded. */
    override fun observeWalletOffers(callback: (List<WalletCarouselAdapter.WalletItem>?, Quote?) -> Unit) {
        quoteRepository.getQuote(quoteId ?: 0).switchMap { quote -> paymentViewModel.offers.map { quote to it } }
            .observe(this) { (quote, resource) ->
                if (resource.status != Status.SUCCESS) return@observe
                val walletOffers = resource.data?.filter { quote?.getAcceptedOfferPaymentMethods(it.id) != null }
                callback(walletOffers?.map { offer ->
                    WalletCarouselAdapter.WalletItem(offer.id, PaymentOption.PaymentOptionKeys.OFFER.name, offer.currency, null, offer.initialCharge.fee, offer.name, null)
                }, quote)
            }
    }

    /** The checkout's selection when it can fund a wallet, else the first of the user's cards the offer takes. */
    override fun bindPaymentSelection(view: View, quote: Quote?, walletItems: List<WalletCarouselAdapter.WalletItem>) {
        val selector = view.findViewById<PaymentSelector>(R.id.paymentSelector)
        selector.show()
        selector.setOnClickListener { navigator.openAddCard(router, quoteId, true) }
        val selected = requireViewModel().selectedMethod.value
        if (funding(selected) != null) {
            selector.setPaymentItem(selected)
            return
        }
        val methods = quote?.getAcceptedOfferPaymentMethods(walletItems[0].offerId)?.paymentMethods
        paymentViewModel.cards.observe(this) { resource ->
            resource.data?.firstOrNull { methods?.contains(it.type) ?: true }?.let { selector.setPaymentItem(CardPaymentOption(it)) }
        }
    }

    override fun setupReloadAmountPicker(view: View, walletItems: List<WalletCarouselAdapter.WalletItem>) {
        // A wallet bought at checkout is the offer's initial charge: the session payment carries no amount.
    }

    override fun bindCostDetails(view: View, currency: String, value: Float?, cost: Float) {
        // The carousel's page shows the cost.
    }

    /** The card id and type a new wallet is funded with: a card, or Google Pay or PayPal. */
    private fun funding(method: PaymentMethod?): Pair<Long?, String>? = when (method) {
        is CardPaymentOption -> method.card.id to method.card.type
        is GooglePayOption -> null to Card.GOOGLEPAY
        is PaypalOption -> null to Card.PAYPAL
        else -> null
    }

    private fun onContinue() {
        val item = requireViewModel().selectedWallet
        val funding = funding(view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.paymentItem)
        if (item == null || funding == null) {
            showError(R.string.error_payment_type_required)
            return
        }
        requireViewModel().setSelectedMethod(WalletPurchaseOption(WalletPurchaseData(
            funding.first, funding.second, item.offerId, item.type, item.currency, item.balance ?: item.cost, item.cost, item.title, item.color, null
        )))
        router.setBackstack(router.backstack.dropLastWhile { it.controller != targetController }, null)
    }

    companion object {
        fun newInstance(quoteId: Long?, fromCheckoutCardList: Boolean): WalletCarouselController =
            WalletCarouselController(Bundle().apply {
                putSerializable("quoteId", quoteId)
                putBoolean("fromCheckoutCardList", fromCheckoutCardList)
            })
    }
}
