/*
 * Shows a bottom sheet where the user picks how to pay for a new wallet and confirms creating it.
 * The activity-scoped SelectedPaymentSharedViewModel is fetched in onCreate, and setupPaymentViews
 * and bindFeeView both read its selected method, card, wallet and fee, so it has to exist before
 * the view is built. Emissions from that shared model update the PaymentSelector and a local
 * payment method. The continue button passes that method and the selected wallet to
 * PaymentDetailsViewModel.createWallet, and the returned status drives the button's loading state,
 * error handling, or sensory branding followed by the next onboarding step.
 */
package app.wallet.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.extensions.addDisposable
import com.jakewharton.rxbinding2.view.clicks
import app.extensions.playSensoryBranding
import app.onboarding.OnBoardingNavigationEventHandler
import app.payment.PaymentMethod
import app.payment.confirm.SelectedPaymentSharedViewModel
import app.ui.base.BaseBottomSheetFragment
import app.ui.notification.NotificationConfig
import app.wallet.carousel.WalletCarouselAdapter
import com.passportparking.mobile.asburypark.R
import com.visa.SensoryBrandingView
import io.parking.core.data.Status
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.fees.FeeView
import io.parking.core.ui.widgets.payment.PaymentSelector
import java.util.Locale
import javax.inject.Inject
import payment.CardPaymentOption
import payment.GooglePayOption
import payment.PaypalOption

/**
 * Built through newInstance, which stores the wallet payment options in args under
 * WALLET_PAYMENT_OPTIONS for the payment options screen.
 */
class PaymentDetailsOnboardingFragment internal constructor(args: Bundle) : BaseBottomSheetFragment(args) {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var onBoardingNavigationEventHandler: OnBoardingNavigationEventHandler

    @Inject
    lateinit var userSettings: UserSettingsProvider

    @Inject
    lateinit var viewModel: PaymentDetailsViewModel

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentSharedViewModel: SelectedPaymentSharedViewModel
    override fun screenName() = "payment_details_onboarding"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_payment_details, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        // The assignment after this line throws when activity is null, so the fragment cannot be
        // created without a host activity.
        AnalyticsTracker.trackScreen(this)
        // The shared view model is scoped to the hosting activity
        paymentSharedViewModel = ViewModelProvider(activity as FragmentActivity? ?: throw Exception("Invalid Activity"), viewModelFactory).get(SelectedPaymentSharedViewModel::class.java)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar, true)
        setupPaymentViews(view)
        bindFeeView(view)
    }

    private fun setupPaymentViews(view: View) {
        // Shows the whole selected payment item; the selectedCard observer below can overwrite
        // what this sets, so the last emission wins.
        paymentSharedViewModel.selectedMethod.observe(this, Observer { paymentItem ->
            view.findViewById<PaymentSelector>(R.id.paymentSelector).setPaymentItem(paymentItem)
        })
        // Captured by the observers and the click handler; it stays null, and continue shows an
        // error, until selectedCard emits.
        var selectedPaymentMethod: PaymentMethod? = null
        paymentSharedViewModel.selectedCard.observe(this, Observer {
            // Reads the current value of selectedMethod, so a card emitted before any method is
            // selected falls to the else branch and becomes a CardPaymentOption.
            val type = paymentSharedViewModel.selectedMethod.value?.paymentData?.walletItem?.cardType
            selectedPaymentMethod = when (type) {
                // Compares with lowercased enum names, e.g. GOOGLEPAY becomes "googlepay";
                // Locale.ROOT keeps the result the same under any device locale.
                PaymentOption.PaymentMethodTypes.GOOGLEPAY.name.lowercase(Locale.ROOT) -> GooglePayOption("")
                PaymentOption.PaymentMethodTypes.PAYPAL.name.lowercase(Locale.ROOT) -> PaypalOption(0L)
                else -> CardPaymentOption(it)
            }
            view.findViewById<PaymentSelector>(R.id.paymentSelector).setPaymentItem(selectedPaymentMethod)
        })
        // Read once at setup, so the click handler keeps this wallet even if selectedWallet
        // changes later.
        val walletItem = paymentSharedViewModel.selectedWallet
        view.findViewById<PaymentSelector>(R.id.paymentSelector).setOnClickListener {
            // The options list comes from args and is null if the key was never put.
            onBoardingNavigationEventHandler.openPaymentOptions(router, this, args.getStringArrayList("WALLET_PAYMENT_OPTIONS"))
        }
        compositeDisposable.addDisposable(view.findViewById<LoadingButton>(R.id.continueButton).button?.clicks()?.subscribe {
            if (selectedPaymentMethod != null && walletItem != null) {
                // The !! is needed because a captured var cannot be smart cast after the null
                // check.
                submitPaymentMethod(view, walletItem, selectedPaymentMethod!!)
            } else {
                // Falls back to a literal message when resources is null.
                showNotifications(NotificationConfig.error(message = resources?.getString(R.string.error_payment_type_required)
                        ?: "Please select a valid payment type to continue"))
            }
        })
    }

    /**
     * loadAmount is always the wallet cost, while currentAmount uses the shared fee when set; e.g.
     * cost 20 with fee null passes 20 and 20, and with fee 22 passes 20 and 22.
     */
    private fun submitPaymentMethod(view: View, walletItem: WalletCarouselAdapter.WalletItem, paymentMethod: PaymentMethod) {
        val offerId = walletItem.offerId
        val loadAmount = walletItem.cost
        val currentAmount = paymentSharedViewModel.fee ?: walletItem.cost
        // Each tap on continue calls this and attaches an observer to a fresh LiveData.
        viewModel.createWallet(offerId, paymentMethod, loadAmount, currentAmount).observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Marks onboarding complete for the current user; a null id is skipped.
                    viewModel.getUserId().observe(this, Observer { id ->
                        if (id != null) {
                            userSettings.setOnboardingFlowCompleted(id, true)
                        }
                    })
                    // Only card payments supply a card; Google Pay and PayPal pass null.
                    val card = (paymentMethod as? CardPaymentOption)?.card
                    // The button stays loading until the branding finishes, and only then does
                    // navigation move on.
                    view.findViewById<SensoryBrandingView>(R.id.sensoryBranding).playSensoryBranding(activity, card) {
                        view.findViewById<LoadingButton>(R.id.continueButton).setLoading(false)
                        onBoardingNavigationEventHandler.navigateToNextStep(router)
                    }
                }
                Status.ERROR -> {
                    view.findViewById<LoadingButton>(R.id.continueButton).setLoading(false)
                    handleServerError()
                }
                Status.LOADING -> {
                    view.findViewById<LoadingButton>(R.id.continueButton).setLoading(true)
                }
            }
        })
    }

    /**
     * Both line items use the wallet cost, once as funds and once as the resulting balance; e.g.
     * cost 25 gives two 25 lines and a total of 25, and no wallet gives 0 with an empty currency.
     */
    private fun bindFeeView(view: View) {
        val walletItem = paymentSharedViewModel.selectedWallet
        val cost = (walletItem?.cost ?: 0F)
        val currency = (walletItem?.currency ?: "")
        val feeItems = mutableListOf<LineItem>(LineItem(FeeView.FeeType.WALLET_FUNDS.toString(), cost), LineItem(FeeView.FeeType.WALLET_BALANCE.toString(), cost))
        view.findViewById<FeeView>(R.id.feeView).setFees(currency, feeItems, cost)
    }

    companion object {
        fun newInstance(walletPaymentOptions: List<String>): PaymentDetailsOnboardingFragment {
            val args = Bundle()
            // Copied into an ArrayList because putStringArrayList takes ArrayList, not List.
            args.putStringArrayList("WALLET_PAYMENT_OPTIONS", ArrayList(walletPaymentOptions))
            return PaymentDetailsOnboardingFragment(args)
        }
    }
}
