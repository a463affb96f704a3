/*
 * Runs the wallet step of onboarding: it shows the offered wallets, a reload amount and a payment
 * method, then hands the chosen cards to the onboarding navigation handler. Offers come in through
 * observeWalletOffers, are cached in walletOffers and mapped to carousel items. The base
 * fragment's callbacks then bind the payment selector and reload picker against the offer matching
 * the first item. State is shared through the view model's selectedMethod, selectedCard,
 * selectedWallet and fee, so choices made on other screens show up here. On view creation the user
 * is loaded, and a user who has already finished onboarding skips ahead.
 */
package app.wallet.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import app.ui.notification.NotificationConfig
import app.wallet.carousel.BaseWalletFragment
import app.wallet.carousel.WalletCarouselAdapter
import com.passportparking.mobile.asburypark.R
import app.extensions.show
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.Quote
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.Offer
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.payment.PaymentSelector
import io.parking.core.ui.widgets.picker.reloadamount.ReloadAmountPicker
import app.onboarding.OnBoardingNavigationEventHandler
import payment.CardPaymentOption
import picker.PickerEvents
import javax.inject.Inject

class WalletOnboardingFragment : BaseWalletFragment() {

    @Inject
    lateinit var onBoardingNavigationEventHandler: OnBoardingNavigationEventHandler

    @Inject
    lateinit var userSettings: UserSettingsProvider
    override val screenKey = "select_wallet_onboarding"

    private var walletOffers: List<Offer>? = null

    /**
     * Built when the fragment is constructed, but the selector and view model are only read when a
     * click happens.
     */
    override val paymentClickListener: View.OnClickListener = onContinueClicked()

    override fun observeWalletOffers(callback: (List<WalletCarouselAdapter.WalletItem>?, Quote?) -> Unit) {
        paymentViewModel.offers.observe(this, onOffersResourceChanged(callback))
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // A user who completed the onboarding goes on into the app.
        paymentViewModel.loadUser(true).observe(this) {
            if (it.status == Status.SUCCESS && userSettings.getOnboardingFlowCompleted(it.data!!.id)) goOn()
        }
    }

    /** Into the app, once. */
    private fun goOn() {
        // A null activity compares unequal to false, so a detached fragment does not navigate
        // either.
        if (activity?.isFinishing == false) onBoardingNavigationEventHandler.navigateToNextStep(router)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_new_wallet_onboarding, container, false)

    override fun bindPaymentSelection(view: View, quote: Quote?, walletItems: List<WalletCarouselAdapter.WalletItem>) {
        // walletItems must be non-empty, because index 0 throws on an empty list. Only the first
        // item's offer is used.
        val offer = walletOffers?.firstOrNull { it.id == walletItems[0].offerId }
        val paymentMethod = requireViewModel().selectedMethod.value
        // A method already picked, for example on the payment options screen, wins; otherwise the
        // card list is observed to preselect a default.
        if (paymentMethod != null) {
            view.findViewById<PaymentSelector>(R.id.paymentSelector).apply {
                setPaymentItem(paymentMethod)
            }
        } else {
            paymentViewModel.cards.observe(this, onCardsResourceChanged(offer, view))
        }
        // Opens the payment options limited to this offer's payment methods, or passes null when
        // no offer matched.
        view.findViewById<PaymentSelector>(R.id.paymentSelector).setOnClickListener(onOfferPaymentClicked(offer))
    }

    override fun setupReloadAmountPicker(view: View, walletItems: List<WalletCarouselAdapter.WalletItem>) {
        val picker = view.findViewById<ReloadAmountPicker>(R.id.reloadAmountPicker)
        picker.setTitle(getString(R.string.reload_amount))
        picker.listener = object : PickerEvents.AmountPickerListener<ReloadAmountPicker.Item> {
            override fun onItemSelected(item: ReloadAmountPicker.Item) {
                // Stored in the view model so that a rebuilt picker restores the user's choice
                // instead of the offer default.
                requireViewModel().fee = item.fee
                picker.setRechargeAmount(item.fee)
            }

            override fun onSelectionCleared() { /* Ignored */ }
        }
        // With no offers loaded or no id match, the picker is left without items or amount.
        val offer = walletOffers?.firstOrNull  { it.id == walletItems[0].offerId }
        offer?.let {
            val options = it.chargeOptions
                .map { option ->
                    ReloadAmountPicker.Item(option.fee, option.value, it.currency)
                }
            picker.setItems(options)
            // Prefers the previously chosen fee. With none stored, the offer's initial charge fee
            // is shown.
            val initialCharge = requireViewModel().fee ?: it.initialCharge.fee
            picker.setRechargeAmount(initialCharge)
        }
    }

    override fun bindCostDetails(view: View, currency: String, value: Float?, cost: Float) {
        // Intentionally empty
    }

    private fun onOffersResourceChanged(callback: (List<WalletCarouselAdapter.WalletItem>?, Quote?) -> Unit): Observer<Resource<List<Offer>>> =
        Observer { resource ->
            when (resource.status) {
                Status.LOADING -> view?.findViewById<LoadingButton>(R.id.continueButton)?.setLoading(true)
                Status.SUCCESS -> {
                    updateWalletInfo()
                    view?.findViewById<LoadingButton>(R.id.continueButton)?.setLoading(false)
                    // Cached before the callback runs, because the bind methods it triggers look
                    // offers up in walletOffers.
                    walletOffers = resource.data
                    // No wallets offered: nothing to set up.
                    if (resource.data.isNullOrEmpty()) goOn()
                    // Every item gets the OFFER key as its type and the initial charge fee as
                    // its cost. Null data yields null items.
                    val items = resource.data?.map { offer ->
                        WalletCarouselAdapter.WalletItem(
                            offerId = offer.id,
                            type = PaymentOption.PaymentOptionKeys.OFFER.name,
                            currency = offer.currency,
                            balance = null,
                            cost = offer.initialCharge.fee,
                            title = offer.name,
                            color = null
                        )
                    }
                    callback.invoke(items, null)
                }
                // On failure the carousel gets null items, and walletOffers keeps whatever an
                // earlier success stored.
                Status.ERROR -> {
                    view?.findViewById<LoadingButton>(R.id.continueButton)?.setLoading(false)
                    callback.invoke(null, null)
                }
                else -> {
                    //Empty Branch
                }
            }
        }

    private fun updateWalletInfo() {
        view?.apply {
            findViewById<TextView>(R.id.walletInfoText)?.text = resources?.getString(R.string.wallet_info,  getString(R.string.app_name))
            findViewById<TextView>(R.id.walletInfoText)?.show()
            findViewById<PaymentSelector>(R.id.paymentSelector).show()
        }
    }

    // Continues onboarding with the card types accepted by the first offer once a payment is selected.
    private fun onContinueClicked(): View.OnClickListener = View.OnClickListener {
        val paymentMethod = view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.paymentItem
        if (paymentMethod == null) {
            // If no string is resolved, the literal English message is shown instead.
            val errorMessage = resources?.getString(R.string.error_payment_type_required)
                ?: "Please select a valid payment type to continue"
            showNotifications(NotificationConfig.error(errorMessage))

        } else {
            val selectedPaymentMethod = requireViewModel().selectedMethod.value
            val walletItem = requireViewModel().selectedWallet
            // If either the method or the wallet is missing from the view model, the click does
            // nothing and no error is shown.
            if (selectedPaymentMethod != null && walletItem != null) {
                // Accepted cards always come from the first offer, whichever wallet is selected.
                // An empty list is treated like a missing one and shows the loading-failed error.
                val acceptedCards =
                    walletOffers?.firstOrNull()?.acceptedCards?.takeIf { it.isNotEmpty() }
                if (acceptedCards == null) {
                    showError(R.string.wallet_offers_loading_failed)
                } else {
                    onBoardingNavigationEventHandler.onPaymentSelected(
                        router, acceptedCards,
                    )
                }
            }
        }
    }

    private fun onOfferPaymentClicked(offer: Offer?): View.OnClickListener = View.OnClickListener {
        onBoardingNavigationEventHandler.openPaymentOptions(router, this, offer?.paymentMethods)
    }

    private fun onCardsResourceChanged(
        offer: Offer?,
        view: View,
    ): Observer<Resource<List<Card>>> = Observer {
        when (it.status) {
            Status.SUCCESS -> {
                // The first filter keeps only the card already selected in the view model, or
                // every card when none is selected. The second keeps cards whose type is among the
                // offer's payment methods, or all cards when offer or methods are null. Example:
                // with selected card id 7 and cards with ids 5 and 7, only card 7 remains. If the
                // offer's methods exclude its type, nothing is preselected.
                val cards =
                    it.data?.filter { card -> requireViewModel().selectedCard.value?.let { selected -> card.id == selected.id } ?: true }
                        ?.filter { card -> offer?.paymentMethods?.contains(card.type) ?: true }
                // The first surviving card becomes the displayed item and the selected method and
                // card. This keeps the selector and the view model in step.
                cards?.firstOrNull()?.let { card ->
                    val cardOption = CardPaymentOption(card)
                    view.findViewById<PaymentSelector?>(R.id.paymentSelector)?.setPaymentItem(cardOption)
                    requireViewModel().setSelectedMethod(cardOption)
                    requireViewModel().setSelectedCard(card)
                }
            }
            else -> { /*Ignored*/
            }
        }
    }
}
