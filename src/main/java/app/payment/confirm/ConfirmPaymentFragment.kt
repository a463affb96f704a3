/*
 * Shows a parking quote's fees, zone details and chosen payment method in a bottom sheet, lets the
 * user pick or set up a way to pay, and then starts a new parking session or extends an existing
 * one. onCreate reads the argument bundle and picks create or extend mode from the session id.
 * onAttach then wires observers on PaymentSessionViewModel and on the activity-scoped
 * SelectedPaymentSharedViewModel. Each quote update can pick a default method (Google Pay, a
 * funded wallet or the last-used card). The pay button routes to setup screens, the Google Pay
 * sheet, a wallet-reload dialog or confirmPayment, and the results come back through observers
 * that post the outcome to ConfirmPaymentViewModel and close the sheet or show a mapped error
 * string.
 */
package app.payment.confirm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.material.textfield.TextInputLayout
import com.passportparking.mobile.asburypark.R
import com.visa.SensoryBrandingView

import app.analytics.logError
import app.analytics.logSessionExtended
import app.analytics.logSessionStarted
import app.di.Injector
import app.extensions.addDisposable
import app.extensions.playSensoryBranding
import app.extensions.throttledClicks
import wallet.PaymentRequestBuilder
import wallet.PreferencesStore
import wallet.RequestType
import wallet.buildPaymentRequest
import wallet.WalletAccent
import logging.Log
import app.navigation.RouterNavigator
import app.payment.PaymentMethod
import app.preferences.Preferences
import permissions.LocationPermissionChecker
import app.ui.base.BaseBottomSheetFragment
import app.ui.notification.NotificationConfig
import app.ui.notification.NotificationQueue
import app.util.actionSheet
import app.util.formatCurrencyInLocale
import app.util.isAlphanumeric
import app.util.decapitalize

import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.acceptedPaymentMethods
import io.parking.core.data.quote.getAcceptedCards
import io.parking.core.data.quote.getAcceptedPaymentTypes
import io.parking.core.data.quote.getAllAcceptedOfferPaymentTypes
import io.parking.core.data.quote.getOfferAcceptedCards
import io.parking.core.data.quote.getOfferOptions
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.quote.validWallets
import io.parking.core.data.quote.walletFlags
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.user.User
import io.parking.core.data.wallet.Wallet
import payment.CardPaymentOption
import payment.GooglePayOption
import payment.WalletPurchaseOption
import payment.WalletOption
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.fees.FeeView
import io.parking.core.ui.widgets.payment.PaymentSelector
import io.parking.core.ui.widgets.time.TimeView

import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.OffsetDateTime

import java.util.Locale

import javax.inject.Inject

/**
 * Built by newInstance. Keys that newInstance leaves out of the bundle read back from args as 0 or
 * false, and the extend-mode and added-card logic below depends on those defaults.
 */
class ConfirmPaymentFragment(args: Bundle) : BaseBottomSheetFragment(args) {

    /**
     * Used only in onCreate, to create the activity-scoped SelectedPaymentSharedViewModel after
     * Injector.inject has filled this field.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Holds the quote, user, cards, wallets, session and loading LiveData, and starts or extends
     * sessions; most of the flows in this class read from and write to it.
     */
    @Inject
    lateinit var viewModel: PaymentSessionViewModel

    /**
     * Scoped to the hosting FragmentActivity, so its selected method, added card, wallet and error
     * id are shared with any other fragment that asks the same activity for this ViewModel.
     */
    private lateinit var paymentSharedViewModel: SelectedPaymentSharedViewModel

    /**
     * Receives the outcome of this sheet (started or pending data, the result flags, and the quote
     * to keep after an expired quote) just before the sheet closes.
     */
    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    /**
     * Created in onCreate and read once in onAttach for the last known location, which is passed
     * to viewModel.setLocation.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Supplies countryCode, which is uppercased for every Google Pay request.
     */
    @Inject
    lateinit var operatorPreferences: Preferences

    /**
     * Wrapped in PreferencesStore to read and write the isGooglePreferred flag that steers the
     * default payment choice.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * After onCreate this is never null, because getLong returns 0 for an absent key. A value of 0
     * therefore means a new session is being created.
     */
    private var sessionId: Long? = null

    /**
     * Set in onCreate so that the first quote seen by onQuoteChanged picks a default payment even
     * if a method is already selected. It is cleared right after that first pick.
     */
    private var quoteRefreshPending: Boolean = false

    /**
     * True when a non-zero session id was passed. It switches the analytics names, shows fee
     * adjustments instead of the total, changes the dialog labels, and sends confirmPayment down
     * the extension path.
     */
    private var isExtendingSession = false

    /**
     * Returned by screenName; onCreate replaces it with the extension name in extend mode.
     */
    private var eventName: String = "create_session_confirm_pay"
    /**
     * Resolved accent colour, used to tint the toolbar icon, the pay button and the validation
     * dialog.
     */
    private var themeColor = 0
    /**
     * Set from the loaded user's paypalId. Together with the loaded cards, it decides whether a
     * wallet-only quote sends the setup button to wallet offers.
     */
    private var hasPaypalAccount = false
    /**
     * Set when the validation dialog is cancelled so that a late successful response is ignored.
     * It is reset when a new validation request reports LOADING.
     */
    private var validationCancelled = false

    @Inject
    lateinit var mainNavigationEventHandler: RouterNavigator

    /**
     * Reads as 0 when the bundle has no added card. onAttach loads this id and selects the card
     * only if no card is selected yet.
     */
    private var addedCardId: Long? = null
    /**
     * Latest wallet list from a successful load, replaced on every success; the preselection
     * filtering works on this list.
     */
    private var wallets: List<Wallet>? = ArrayList()

    /**
     * The user's cards from the last successful load, before filtering by accepted type. While it
     * is empty, updateConfirmButton treats the quote as having no payment set up.
     */
    private var cards: List<Card> = emptyList()

    /**
     * Pairs the exact server error message with a localized string. onCreateSessionResult compares
     * resource.message to errorType case-sensitively, so a 4xx with message "Card declined" shows
     * error_payment_card_declined. PAYMENT_FAILED has an empty errorType and is only used
     * directly, as the generic failure string.
     */
    enum class PaymentErrorType(val errorType: String, val errorString: Int) {
        AUTO_RECHARGE("Auto recharge disabled", R.string.error_payment_auto_recharge_disabled),
        CARD_DECLINED("Card declined", R.string.error_payment_card_declined),
        DUPLICATE_TRANSACTION(
            "Duplicate transaction",
            R.string.error_payment_duplicate_transaction
        ),
        INVALID_CARD_ADDRESS("Invalid card address", R.string.error_payment_invalid_card_address),
        INVALID_EXPIRATION_DATE(
            "Invalid card expiration date",
            R.string.error_payment_invalid_card_expiration_date
        ),
        INVALID_CARD_NUMBER("Invalid card number", R.string.error_payment_invalid_card_number),
        INVALID_CARD_TYPE("Invalid card type", R.string.error_payment_invalid_card_type),
        QUOTE_EXPIRED("Quote Expired", R.string.error_payment_quote_expired),
        REPARK_LOCKOUT("Repark lockout", R.string.error_payment_repark_lockout),
        PAYMENT_FAILED("", R.string.error_payment_failed);
    }

    /**
     * Stops the pay-button spinner before showing the error. Errors posted through errorMessageId,
     * as startGooglePay does, arrive after the caller has set isLoading to true.
     */
    private fun onErrorStringId(errorStringId: Int) {
        viewModel.isLoading.postValue(false)
        showError(errorStringId)
    }

    /**
     * The observers are kept as fields so that the same instance goes to reObserve and, for
     * paymentItemObserver, to removeObserver in onDetach.
     */
    private val quoteObserver = Observer<Quote> { quote ->
        onQuoteChanged(quote)
    }

    private val paymentItemObserver = Observer<PaymentMethod> { item ->
        onPaymentItemChanged(item)
    }

    private val errorObserver = Observer<Int> { id ->
        onErrorStringId(id)
    }

    private val eventObserver = Observer<CheckoutEvent> { event ->
        onEvent(event)
    }

    private val sessionObserver = Observer<Resource<Session>> { resource ->
        onSessionResource(resource)
    }

    private val extendSessionObserver = Observer<Resource<Session>> { resource ->
        onExtendSessionResult(resource)
    }

    /**
     * Tints the icon and the buttons with the theme colour. In commercial zones the title and
     * underline are set to black. bindValidationInputs then attaches the listeners.
     */
    private fun setupValidationDialog(
        view: View,
        alert: androidx.appcompat.app.AlertDialog,
        activity: Activity
    ) {
        val textEntry = view.findViewById<EditText>(R.id.validationCodeEditText)
        val textTitle = view.findViewById<TextView>(R.id.validationCodeTitle)
        val underLine = view.findViewById<View>(R.id.underline)
        val textLayout = view.findViewById<TextInputLayout>(R.id.validationTextInputLayout)
        val confirm = view.findViewById<Button>(R.id.buttonConfirm)
        val cancel = view.findViewById<Button>(R.id.buttonCancel)
        val clearButton = view.findViewById<ImageView>(R.id.clearButton)
        val progressIndicator = view.findViewById<ProgressBar>(R.id.progressBar)
        val icon = view.findViewById<ImageView>(R.id.titleImage)
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(themeColor))
        cancel.setTextColor(themeColor)
        confirm.setTextColor(themeColor)
        if (args.getBoolean(KEY_IS_COMMERCIAL_ZONE_SELECTED)) {
            underLine.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black
                )
            )
            textTitle.setTextColor(ContextCompat.getColor(activity, R.color.black))
        }

        bindValidationInputs(
            textEntry, textLayout, clearButton, confirm, activity, alert, cancel, progressIndicator
        )
    }

    fun setEventName(name: String) {
        eventName = name
    }

    /**
     * Returns eventName, which is the create-session name unless onCreate switched it to the
     * extension name.
     */
    override fun screenName(): String {
        return eventName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_confirm_payment, container, false)
    }

    /**
     * The order matters here. The args are read first, Injector.inject must run before the
     * ViewModelProvider call because that call needs viewModelFactory, and an absent activity
     * makes both the cast and the Exception below fail onCreate.
     */
    override fun onCreate() {
        super.onCreate()
        sessionId = args.getLong(KEY_SESSION_ID)
        addedCardId = args.getLong(KEY_ADDED_CARD_ID)
        // The null check never fails after getLong, so in practice only a non-zero id selects
        // extend mode.
        isExtendingSession = sessionId != null && sessionId != 0L
        if (isExtendingSession) {
            setEventName("extend_session_confirm")
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)
        Injector.inject(this)
        paymentSharedViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity, viewModelFactory).get(SelectedPaymentSharedViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        quoteRefreshPending = true
        themeColor = WalletAccent.resolve(
            activity as Context,
            args.getBoolean(KEY_IS_COMMERCIAL_ZONE_SELECTED)
        )
    }

    /**
     * The lastLocation call below only runs after LocationPermissionChecker reports the
     * permission, which is why the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    override fun onAttach(view: View) {
        super.onAttach(view)
        setupToolbar(view.findViewById(R.id.toolbar), true)
        view.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(themeColor)

        viewModel.quoteLiveData.reObserve(this, quoteObserver)
        // Only a SUCCESS result changes anything; it records whether the user has a PayPal
        // account.
        viewModel.loadUser(true).observe(this) { resource ->
            onUserLoaded(resource)
        }

        // The quote is switched and the shared selection reset only when the argument quote
        // differs from the one already selected. Reattaching with the same quote keeps the user's
        // chosen method.
        val id = args.getLong(KEY_QUOTE_ID)
        val selectedQuoteId = viewModel.selectedQuoteId
        if (selectedQuoteId == null || selectedQuoteId != id) {
            viewModel.setSelectedQuoteId(args.getLong(KEY_QUOTE_ID))
            paymentSharedViewModel.reset()
        }

        view.findViewById<LoadingButton>(R.id.payButton).setButtonColor(themeColor)
        viewModel.isLoading.reObserve(this) { isLoading ->
            onPayButtonLoading(view, isLoading)
        }

        // A null or true value selects the shared addedCard; false leaves the current selection
        // alone.
        paymentSharedViewModel.hasWallet.reObserve(this) { hasWallet ->
            selectAddedCard(
                view,
                hasWallet
            )
        }
        paymentSharedViewModel.selectedMethod.reObserve(
            this,
            paymentItemObserver
        )
        paymentSharedViewModel.errorMessageId.reObserve(this, errorObserver)

        // Throttled so that rapid taps don't start several payments; the subscription is held in
        // compositeDisposable.
        compositeDisposable.addDisposable(
            view.findViewById<LoadingButton>(R.id.payButton).button?.throttledClicks()
                ?.subscribe { onPayButtonClick(view) }
        )
        // A null location, meaning none is cached, is ignored in onLocationUpdated.
        if (LocationPermissionChecker.hasLocationPermission(activity as Context)) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                onLocationUpdated(location)
            }
        }

        view.findViewById<AlphaButton>(R.id.validationCodeButton).setOnClickListener { validationView ->
            onValidationClick(validationView)
        }

        // Checkout events end the sheet through onEvent, which posts the result and closes.
        viewModel.sessionCreatedState.reObserve(this, eventObserver)
        // An absent zone SMS flag reads as false.
        viewModel.setSmsEnabled(args.getBoolean(KEY_ZONE_SMS_ENABLED))
        // Existing-session data preselects the method that session used (see onSessionResource).
        viewModel.sessionLiveData.reObserve(this, sessionObserver)

        // Always non-null after onCreate, so this load runs even when the id read back as 0.
        addedCardId?.let {
            viewModel.getCard(it).observe(this) { resource ->
                onAddedCardLoaded(resource)
            }
        }
    }

    /**
     * LOADING and ERROR results keep the previous hasPaypalAccount value.
     */
    private fun onUserLoaded(resource: Resource<User>) = with(resource) {
        if (status != Status.SUCCESS) {
            return@with
        }
        hasPaypalAccount = data?.paypalId != null
    }

    /**
     * Every change shows the selector again and restores the confirm label, undoing the setup
     * state that updateConfirmButton may have applied. In extend mode the selector caret is
     * hidden.
     */
    private fun onPaymentItemChanged(item: PaymentMethod?) {
        view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.visibility = View.VISIBLE
        view?.findViewById<LoadingButton>(R.id.payButton)
            ?.setButtonText(getString(R.string.confirm_payment))

        if (isExtendingSession)
            view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.setCaretVisibility(View.GONE)

        item?.let { paymentItem ->
            view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.setPaymentItem(paymentItem)

            updatePaymentItemUi(paymentItem)
            // Unless multiple wallet offers are allowed, choosing any method hides the
            // wallet-offer banner.
            if (!args.getBoolean(KEY_SHOW_MULTIPLE_WALLET_OFFERS)) {
                view?.findViewById<View>(R.id.walletOffer)?.visibility = View.GONE
            }
        }

        // A selected method with a non-empty Google Pay token, such as one set after the Google
        // Pay sheet returns, confirms payment immediately. The GooglePayOption("") values created
        // in this class have empty tokens, so they wait for the pay button instead.
        val hasGooglePayToken = (item as? GooglePayOption)?.gPayToken?.let { it.isNotEmpty() } ?: false
        val hasWalletPurchaseToken = (item as? WalletPurchaseOption)?.wallet?.gPayToken?.let { it.isNotEmpty() } ?: false
        val hasWalletToken = (item as? WalletOption)?.gPayToken?.let { it.isNotEmpty() } ?: false
        if (hasGooglePayToken || hasWalletPurchaseToken || hasWalletToken) {
            view?.let { confirmPayment(it) }
        }
    }

    /**
     * Finds the quote option that matches the item and shows its fees and end time. matched is
     * null when there is no matching option, no view or no quote, and every one of those cases is
     * logged.
     */
    private fun updatePaymentItemUi(paymentItem: PaymentMethod) {
        val quote = viewModel.quoteLiveData.value
        val matched = viewModel.findPaymentOption(paymentItem, quote?.paymentOptions)?.let { paymentOption ->
            val rootView = view
            if (rootView != null && quote != null) {
                bindFeeAndTime(paymentOption, quote.timezone, quote.endTime, quote.currency, rootView)
            } else {
                null
            }
        }
        if (matched == null) {
            Log.error("No matching quote option ${paymentItem.type} for quote: $quote")
        }
    }

    /**
     * Precedence is card, then wallet, then third party. Only a "googlepay" third party is
     * preselected, with an empty token; other third-party values and non-SUCCESS resources select
     * nothing.
     */
    private fun onSessionResource(resource: Resource<Session>?) {
        if (resource != null && resource.status == Status.SUCCESS) {
            if (resource.data?.card != null) {
                resource.data?.card?.let {
                    paymentSharedViewModel.setSelectedMethod(CardPaymentOption(it))
                    paymentSharedViewModel.setSelectedCard(it)
                }
            } else if (resource.data?.wallet != null) {
                resource.data?.wallet?.let {
                    paymentSharedViewModel.setSelectedMethod(WalletOption(it))
                    paymentSharedViewModel.wallet = it
                }
            } else if (resource.data?.thirdParty != null) {
                if (resource.data?.thirdParty == PaymentOption.PaymentMethodTypes.GOOGLEPAY.name.lowercase(Locale.ROOT)) {
                    paymentSharedViewModel.setSelectedMethod(GooglePayOption(""))
                }
            }
        }
    }

    /**
     * For a wallet-only quote, wallets are loaded only if some option lists wallet items;
     * otherwise nothing is selected. For other quotes, Google Pay is chosen when the first
     * option's methods include the lowercased GOOGLEPAY value and the stored preference is set.
     * For example, methods ["credit_card", "googlepay"] with the preference on select Google Pay,
     * while the same methods with the preference off fall through to wallets or cards.
     */
    private fun selectDefaultPayment(quote: Quote?) {
        val isQuoteWalletOnly = quote?.isWalletOnly() ?: false
        if (isQuoteWalletOnly) {
            val walletPaymentOption = quote?.paymentOptions?.firstOrNull { option ->
                !option.walletItems.isNullOrEmpty()
            }
            if (walletPaymentOption != null) {
                observeWallets()
            }
        } else {
            val firstOfferPaymentType = quote?.paymentOptions?.firstOrNull()
                ?.paymentMethods?.firstOrNull { paymentType ->
                    paymentType == PaymentMethod.PaymentMethodType.GOOGLEPAY.toString()
                        .lowercase(Locale.ROOT)
                }
            val shouldSelectGooglePay = PreferencesStore(sharedPreferences).isGooglePreferred
            if (firstOfferPaymentType != null && shouldSelectGooglePay) {
                selectGooglePayPayment()
            } else {
                val walletPaymentOption = quote?.paymentOptions?.firstOrNull { option ->
                    !option.walletItems.isNullOrEmpty()
                }

                if (walletPaymentOption != null) {
                    observeWallets()
                } else {
                    observeCards()
                }
            }
        }
    }

    /**
     * A null value counts as not loading.
     */
    private fun onPayButtonLoading(view: View, isLoading: Boolean?) {
        view.findViewById<LoadingButton>(R.id.payButton).setLoading(isLoading ?: false)
    }

    /**
     * A GONE selector is the setup state set by updateConfirmButton, so the button opens setup
     * instead of paying. A wallet-only quote goes to wallet offers when the user already has cards
     * or PayPal. With fewer than two payment types, the first type is chosen directly; otherwise
     * an action sheet lists the localized labels.
     */
    private fun onPayButtonClick(view: View) {
        if (view.findViewById<PaymentSelector>(R.id.paymentSelector).visibility == View.GONE) {
            val isWalletOnly = viewModel.quoteLiveData.value?.isWalletOnly() ?: false
            val acceptedPaymentTypes = getOfferPaymentTypes(isWalletOnly)
            val shouldOpenWalletOffers = isWalletOnly && (cards.isNotEmpty() || hasPaypalAccount)

            if (shouldOpenWalletOffers) {
                viewModel.selectedQuoteId?.let {
                    mainNavigationEventHandler.openWalletOffers(router, it, this, true)
                }
            } else if (acceptedPaymentTypes.size < 2) {
                selectPaymentType(acceptedPaymentTypes.first(), isWalletOnly)
            } else {
                activity?.let { activity ->
                    actionSheet(activity) {
                        setData(acceptedPaymentTypes)
                        setOnSelectedHandler { item ->
                            selectPaymentType(item, isWalletOnly)
                        }
                        build().show()
                    }
                }
            }
        } else {
            val selectedMethod = paymentSharedViewModel.selectedMethod.value
            val isGooglePay = selectedMethod is GooglePayOption
            // The preference is written on every pay, so the next default pick follows the method
            // actually used.
            PreferencesStore(sharedPreferences).isGooglePreferred = isGooglePay
            // The returned count multiplies the first charge option's fee. For example, 2 with a
            // fee of 10.0 gives 20.0, formatted in the wallet offer's currency for the reload
            // dialog.
            val offerAmount = viewModel.getRechargesNeeded(selectedMethod, isExtendingSession)

            // A positive offer amount is handled as a wallet reload, and the selected method must
            // then be a WalletOption for the cast below.
            if (offerAmount > 0) {
                val walletOption = selectedMethod as WalletOption
                // Only the first charge option is used; if there is none, the tap does nothing.
                val chargeOption = walletOption.wallet.offer.chargeOptions.firstOrNull()
                chargeOption?.let {
                    val amount = offerAmount * chargeOption.fee
                    val formattedAmount = formatCurrencyInLocale(
                        amount, walletOption.wallet.offer.currency, activity as Context
                    )

                    // A wallet funded by Google Pay opens the Google Pay sheet for the reload
                    // amount, limited to the offer's accepted cards, once the dialog is confirmed.
                    // Any other wallet confirms payment straight from the dialog.
                    if (walletOption.wallet.thirdParty ==
                        PaymentOption.PaymentMethodTypes.GOOGLEPAY.name.lowercase(Locale.ROOT)
                    ) {
                        showWalletReloadDialog(formattedAmount) {
                            val options = walletOption.wallet.offer.acceptedCards
                            val currency = walletOption.wallet.offer.currency
                            startGooglePay(
                                amount, currency,
                                operatorPreferences.countryCode.uppercase(Locale.ROOT), options
                            )
                            viewModel.isLoading.postValue(true)
                        }
                    } else {
                        showWalletReloadDialog(formattedAmount) {
                            confirmPayment(view)
                        }
                    }
                }
            } else {
                // This is the no-reload path. Plain Google Pay charges the quote's first option
                // total in the quote currency, and a wallet purchase of card type "googlepay"
                // charges the wallet balance in the wallet currency. The allowed networks are the
                // quote's accepted cards plus its offer cards.
                val walletPurchase = (selectedMethod as? WalletPurchaseOption)
                val type = walletPurchase?.wallet?.cardType
                if (type == "googlepay" || isGooglePay) {
                    val options = viewModel.quoteLiveData.value?.let { it.getAcceptedCards() + it.getOfferAcceptedCards() }.orEmpty()
                    val totalCost = if (isGooglePay) {
                        viewModel.quoteLiveData.value?.paymentOptions?.firstOrNull()?.total!!
                    } else {
                        walletPurchase?.wallet?.balance!!
                    }
                    val currency = if (isGooglePay) {
                        viewModel.quoteLiveData.value?.currency!!
                    } else {
                        walletPurchase?.wallet?.currency!!
                    }
                    startGooglePay(
                        totalCost, currency,
                        operatorPreferences.countryCode.uppercase(Locale.ROOT), options
                    )
                    // The spinner stays on until onActivityResult or the shared error observer
                    // turns it off.
                    viewModel.isLoading.postValue(true)
                } else {
                    confirmPayment(view)
                }
            }
        }
    }

    /**
     * Only an OK button is set, and it runs action. Dismissing the dialog any other way skips
     * action.
     */
    private fun showActionDialog(title: String, message: String, action: () -> Unit) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity as AppCompatActivity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            action()
        }
        builder.create().show()
    }

    /**
     * Nothing is sent when no last location was cached.
     */
    private fun onLocationUpdated(location: Location?) = with(viewModel) {
        location?.let {
            setLocation(location)
        }
    }

    private fun onValidationClick(_ignored: View) {
        showValidationCodeDialog()
    }

    /**
     * The layout is inflated with the fragment root as parent only for layout parameters; it is
     * not attached. Create and extend modes log different alert event names, and action runs only
     * from the confirm button.
     */
    private fun showWalletReloadDialog(amount: String, action: () -> Unit) {
        activity?.let { activity ->
            val alert = androidx.appcompat.app.AlertDialog.Builder(activity)
            val inflater = activity.layoutInflater
            val alertView = inflater.inflate(R.layout.view_wallet_reload_alert, view as ViewGroup, false)
            val alertDialog = alert.setView(alertView).create()
            val alertEvent = if (isExtendingSession) "extend_session_wallet_reload_alert" else "create_session_wallet_reload_alert"
            analytics.logEvent(alertEvent)

            setupWalletReloadDialog(amount, alertView, alertDialog, action)
            alertDialog.show()
        }
    }

    /**
     * The message embeds the formatted reload amount, and the confirm label reads Extend or Start
     * parking depending on the mode.
     */
    private fun setupWalletReloadDialog(
        amount: String,
        view: View,
        alert: androidx.appcompat.app.AlertDialog,
        action: () -> Unit
    ) {
        val confirm = view.findViewById<Button>(R.id.buttonConfirm)
        val cancel = view.findViewById<Button>(R.id.buttonCancel)
        val textTitle = view.findViewById<TextView>(R.id.walletReloadMessage)
        val confirmEvent = if (isExtendingSession) "extend_session_wallet_reload_confirm" else "create_session_wallet_reload_confirm"
        val cancelEvent = if (isExtendingSession) "extend_session_wallet_reload_cancel" else "create_session_wallet_reload_cancel"
        val buttonTitle = if (isExtendingSession)
            resources?.getString(R.string.extend) else resources?.getString(R.string.start_parking)

        textTitle.text = resources?.getString(R.string.wallet_reload_message, amount)
        confirm.text = buttonTitle
        confirm.setOnClickListener {
            onWalletReloadConfirm(confirmEvent, action, alert)
        }

        cancel.setOnClickListener {
            onWalletReloadCancel(cancelEvent, alert)
        }
    }

    /**
     * The action runs before the dialog is dismissed, so any dialog or sheet it opens, such as
     * Google Pay, starts while this dialog is still showing.
     */
    private fun onWalletReloadConfirm(
        confirmEvent: String,
        confirm: () -> Unit,
        alertDialog: androidx.appcompat.app.AlertDialog
    ) {
        analytics.logEvent(confirmEvent)
        confirm()
        alertDialog.dismiss()
    }

    private fun onWalletReloadCancel(cancelEvent: String, alertDialog: androidx.appcompat.app.AlertDialog) {
        analytics.logEvent(cancelEvent)
        alertDialog.dismiss()
    }

    /**
     * An ERROR resource is also used when it carries data. The loaded card is selected only when
     * no card is selected yet, so it never replaces a choice already made.
     */
    private fun onAddedCardLoaded(resource: Resource<Card>) {
        when (resource.status) {
            Status.SUCCESS, Status.ERROR -> {
                if (paymentSharedViewModel.selectedCard.value == null) {
                    resource.data?.let {
                        paymentSharedViewModel.setSelectedMethod(
                            CardPaymentOption(it)
                        )
                        paymentSharedViewModel.setSelectedCard(it)
                    }
                }
            }
            else -> { }
        }
    }

    /**
     * Each event type maps to a result on the shared ViewModel, and a null or other event maps to
     * the plain result. The sheet then closes in every case: the whole activity finishes when the
     * sheet was opened from active sessions, and otherwise only the sheet is dismissed.
     */
    private fun onEvent(checkoutEvent: CheckoutEvent?) {
        when (checkoutEvent) {
            is SessionStartedEvent -> {
                confirmPaymentSharedViewModel.setStartedData(checkoutEvent.data)
                confirmPaymentSharedViewModel.setResult(true)
            }
            is SessionPendingEvent -> {
                confirmPaymentSharedViewModel.setPendingData(checkoutEvent.data)
                confirmPaymentSharedViewModel.setResult(sessionPending = true)
            }
            else -> confirmPaymentSharedViewModel.setResult()
        }
        if (args.getBoolean(KEY_FROM_ACTIVE_SESSIONS)) {
            activity?.finish()
        } else {
            dismiss()
        }
    }

    /**
     * Both strings are null-checked because resources may be unavailable. QuickPark just
     * dismisses. Otherwise the shared ViewModel's quote is cleared and set again to the current
     * quote before the sheet closes.
     */
    private fun showQuoteExpiredDialog() {
        val errorTitle = resources?.getString(R.string.quote_expired)
        val errorMessage = resources?.getString(R.string.error_payment_quote_expired)

        if (errorTitle != null && errorMessage != null) {
            if (args.getBoolean(KEY_IS_QUICKPARK)) {
                showActionDialog(errorTitle, errorMessage, this::dismiss)
            } else {
                showActionDialog(errorTitle, errorMessage) {
                    confirmPaymentSharedViewModel.clearQuote()
                    confirmPaymentSharedViewModel.setQuote(viewModel.quoteLiveData.value)
                    dismiss()
                }
            }
        }
    }

    /**
     * Runs after a 4xx create error with an unrecognized message, to see whether a session became
     * active anyway.
     */
    private fun observeSessionCheck() {
        val checkSessionLiveData = viewModel.loadActiveSession()
        checkSessionLiveData.observe(this) { resource ->
            onCheckSessionResult(checkSessionLiveData, resource)
        }
    }

    /**
     * A SUCCESS with a session is recorded like a created session; a SUCCESS without one, or an
     * ERROR, shows the generic failure. Observers are removed only on those final states, and
     * LOADING is ignored.
     */
    private fun onCheckSessionResult(checkSessionLiveData: LiveData<Resource<Session>>, resource: Resource<Session>) {
        when (resource.status) {
            Status.SUCCESS -> {
                val session = resource.data
                if (session == null) {
                    showError(PaymentErrorType.PAYMENT_FAILED.errorString)
                } else {
                    analytics.logSessionStarted(session)
                    val card = session.card
                    viewModel.setLastUsedCard(card?.id)
                    paymentSharedViewModel.reset()
                    viewModel.onSessionCreated(session.id)
                    checkSessionLiveData.removeObservers(this)
                }
            }
            Status.ERROR -> {
                showError(PaymentErrorType.PAYMENT_FAILED.errorString)
                checkSessionLiveData.removeObservers(this)
            }
            else -> { }
        }
    }

    /**
     * A selected method starts the session with that method. With no method, an accepted
     * validation code is tried first, falling back to a plain quote start when that call returns
     * null; without a code, the plain start is used. Each call observes a new LiveData.
     */
    private fun observePaymentItem(paymentItem: PaymentMethod?) {
        val purchaseLiveData = paymentItem?.let { viewModel.startSessionWithPaymentMethod(it) } ?: run {
            val validationCode = viewModel.validationCode
            if (validationCode != null) {
                viewModel.startSessionWithValidationCode(validationCode)
                    ?: viewModel.startSessionForQuote()
            } else {
                viewModel.startSessionForQuote()
            }
        }
        purchaseLiveData.observe(this) { resource ->
            onCreateSessionResult(resource)
        }
    }

    /**
     * On success the session is recorded only after the branding animation completes. If the view
     * or its branding widget is gone, the ?. chain skips the recording block entirely.
     */
    private fun onCreateSessionResult(resource: Resource<Session>?) {
        if (resource == null) {
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { session ->
                    view?.findViewById<SensoryBrandingView>(R.id.sensoryBranding)
                        ?.playSensoryBranding(activity, session.card) {
                            analytics.logSessionStarted(session)
                            viewModel.setLastUsedCard(session.card?.id)
                            paymentSharedViewModel.reset()
                            viewModel.onSessionCreated(session.id)
                        }
                }
            }
            Status.ERROR -> {
                Log.error("Create session confirm pay error: ${resource.message}")
                analytics.logError("create_session_confirm_pay_error", resource)
                // A null error or code fails this range check. For example, a 402 with message
                // "Card declined" shows the card-declined string, any other 4xx message triggers
                // the active-session check, and a 5xx goes to handleServerError.
                val isCreditCardError = resource.error?.code in 400..499
                if (isCreditCardError) {
                    when (resource.message) {
                        PaymentErrorType.AUTO_RECHARGE.errorType ->
                            showError(PaymentErrorType.AUTO_RECHARGE.errorString)
                        PaymentErrorType.CARD_DECLINED.errorType ->
                            showError(PaymentErrorType.CARD_DECLINED.errorString)
                        PaymentErrorType.DUPLICATE_TRANSACTION.errorType ->
                            showError(PaymentErrorType.DUPLICATE_TRANSACTION.errorString)
                        PaymentErrorType.INVALID_CARD_ADDRESS.errorType ->
                            showError(PaymentErrorType.INVALID_CARD_ADDRESS.errorString)
                        PaymentErrorType.INVALID_EXPIRATION_DATE.errorType ->
                            showError(PaymentErrorType.INVALID_EXPIRATION_DATE.errorString)
                        PaymentErrorType.INVALID_CARD_NUMBER.errorType ->
                            showError(PaymentErrorType.INVALID_CARD_NUMBER.errorString)
                        PaymentErrorType.INVALID_CARD_TYPE.errorType ->
                            showError(PaymentErrorType.INVALID_CARD_TYPE.errorString)
                        PaymentErrorType.REPARK_LOCKOUT.errorType ->
                            showError(PaymentErrorType.REPARK_LOCKOUT.errorString)
                        PaymentErrorType.QUOTE_EXPIRED.errorType -> showQuoteExpiredDialog()
                        else -> observeSessionCheck()
                    }
                } else {
                    handleServerError()
                }
            }
            else -> { }
        }
    }

    /**
     * On success, after the branding animation, the last transaction is logged as the extension,
     * the result is posted and the sheet closes just as in onEvent. No session or no branding
     * widget counts as a server error.
     */
    private fun onExtendSessionResult(resource: Resource<Session>?) {
        if (resource == null) {
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                val session = resource.data
                val sensoryBranding = view?.findViewById<SensoryBrandingView>(R.id.sensoryBranding)
                if (session != null && sensoryBranding != null) {
                    sensoryBranding.playSensoryBranding(activity, session.card) {
                        session.transactions?.lastOrNull()?.let { transaction ->
                            analytics.logSessionExtended(session, transaction)
                        }
                        confirmPaymentSharedViewModel.setResult()
                        if (args.getBoolean(KEY_FROM_ACTIVE_SESSIONS)) {
                            activity?.finish()
                        } else {
                            dismiss()
                        }
                    }
                } else {
                    handleServerError()
                }
            }
            // Only a 4xx whose message is exactly "Quote Expired" shows the expired dialog; every
            // other 4xx shows the extension-failed string. A null error or any other code is
            // treated as a server error.
            Status.ERROR -> {
                analytics.logError("extend_session_confirm_pay_error", resource)
                val error = resource.error
                if (error != null) {
                    if (error.code in 400..499) {
                        if (resource.message == PaymentErrorType.QUOTE_EXPIRED.errorType) {
                            showQuoteExpiredDialog()
                        } else {
                            showError(R.string.error_payment_extension_failed)
                        }
                    } else {
                        handleServerError()
                    }
                } else {
                    handleServerError()
                }
            }
            else -> { }
        }
    }

    /**
     * type is one of the localized labels from selectPaymentTypes, compared against the same
     * getString values; a label that matches none of them does nothing. Google Pay needs a
     * selected quote id and opens wallet offers only for wallet-only quotes. Card and PayPal open
     * the add-card or checkout screen even when the quote id is null.
     */
    private fun selectPaymentType(type: String, isWalletOnly: Boolean) {
        when (type) {
            getString(R.string.google_pay) -> {
                viewModel.selectedQuoteId?.let { quoteId ->
                    val googlePayPaymentOption = GooglePayOption("")
                    paymentSharedViewModel.setSelectedMethod(googlePayPaymentOption)
                    if (isWalletOnly) {
                        mainNavigationEventHandler.openWalletOffers(
                            router,
                            quoteId,
                            this
                        )
                    }
                }
            }
            getString(R.string.credit_card) -> {
                mainNavigationEventHandler.openAddCard(
                    router,
                    viewModel.selectedQuoteId,
                    isWalletOnly
                )
            }
            getString(R.string.paypal) -> {
                mainNavigationEventHandler.openCheckoutQuote(
                    router,
                    viewModel.selectedQuoteId,
                    isWalletOnly
                )
            }
        }
    }

    /**
     * Clears the Google Pay preference; onPayButtonClick writes it back from whichever method is
     * actually paid with.
     */
    private fun selectGooglePayPayment() {
        val googlePayPaymentOption = GooglePayOption("")
        paymentSharedViewModel.setSelectedMethod(googlePayPaymentOption)
        PreferencesStore(sharedPreferences).isGooglePreferred = false
        updateConfirmButton()
    }

    private fun showValidationCodeDialog() {
        activity?.let { activity ->
            // set dialog properties
            val alert = androidx.appcompat.app.AlertDialog.Builder(activity)
            // Inflated with the fragment root as parent for layout parameters only. The view is
            // set before create() and the listeners are attached after show().
            val dialogLayout = activity.layoutInflater.inflate(R.layout.view_validation_code_entry, (view as ViewGroup), false)

            alert.setView(dialogLayout)

            val alertDialog = alert.create()
            alertDialog.show()

            analytics.logEvent("create_session_validation")

            // set dialog components
            setupValidationDialog(dialogLayout, alertDialog, activity)
        }
    }

    /**
     * Editing the text clears the error. Confirm clicks are throttled and their subscription is
     * kept in compositeDisposable with the fragment's other subscriptions.
     */
    private fun bindValidationInputs(
        textEntry: EditText,
        textLayout: TextInputLayout,
        clearButton: ImageView,
        confirm: Button,
        activity: Activity,
        alert: androidx.appcompat.app.AlertDialog,
        cancel: Button,
        progressIndicator: ProgressBar
    ) {
        textEntry.addTextChangedListener(ValidationTextWatcher(textLayout))
        clearButton.setOnClickListener {
            clearValidationInput(textEntry, textLayout, it)
        }
        cancel.setOnClickListener {
            onValidationCancel(alert, activity, it)
        }

        compositeDisposable.addDisposable(confirm.throttledClicks().subscribe {
            onValidationConfirm(alert, textEntry, activity, textLayout, confirm, progressIndicator)
        })
    }

    /**
     * Clears the text and the error; the clicked view passed in is not used.
     */
    private fun clearValidationInput(textEntry: EditText, textLayout: TextInputLayout, it: View) {
        textEntry.text.clear()
        textLayout.error = ""
    }

    /**
     * The flag makes a response still in flight be ignored when it succeeds. The info notification
     * tells the user that no code was applied.
     */
    private fun onValidationCancel(alert: androidx.appcompat.app.AlertDialog, activity: Activity, it: View) {
        validationCancelled = true
        alert.dismiss()
        val message = activity.resources.getString(R.string.no_code_validated)
        NotificationQueue(activity).enqueue(NotificationConfig.info(message)).startIfIdle()
    }

    /**
     * Touch-outside cancelling is enabled on each attempt; a LOADING result disables it again
     * while the request runs. A code that fails isAlphanumeric shows an error and restores the
     * confirm button without a request.
     */
    private fun onValidationConfirm(
        alert: androidx.appcompat.app.AlertDialog,
        textEntry: EditText,
        activity: Activity,
        textLayout: TextInputLayout,
        confirm: Button,
        progressIndicator: ProgressBar
    ) {
        alert.setCanceledOnTouchOutside(true)
        val validationCode = textEntry.text.toString()

        if (isAlphanumeric(validationCode)) {
            observeValidationCode(validationCode, alert, activity, textLayout, confirm, progressIndicator)
        } else {
            showValidationError(
                textLayout,
                activity.resources.getString(R.string.error_invalid_validation_code)
            )
            progressIndicator.visibility = View.INVISIBLE
            confirm.visibility = View.VISIBLE
        }
    }

    /**
     * Commercial zones switch the error text appearance before the message is set.
     */
    private fun showValidationError(textLayout: TextInputLayout, errorMessage: String) {
        if (args.getBoolean(KEY_IS_COMMERCIAL_ZONE_SELECTED)) {
            textLayout.setErrorTextAppearance(R.style.TextStyleSmall_TextInputCommercialError)
        }
        textLayout.error = errorMessage
    }

    /**
     * Each confirm adds an observer on a fresh LiveData from addValidationCode.
     */
    private fun observeValidationCode(
        validationCode: String,
        alert: androidx.appcompat.app.AlertDialog,
        activity: Activity,
        textLayout: TextInputLayout,
        confirm: Button,
        progressIndicator: ProgressBar
    ) {
        viewModel.addValidationCode(validationCode).observe(this) { resource ->
            onValidationResource(
                alert, progressIndicator, confirm, textLayout,
                activity, validationCode, resource
            )
        }
    }

    /**
     * LOADING shows progress, hides confirm, blocks touch-outside cancel and resets the cancel
     * flag. SUCCESS, unless cancelled, switches to the quote the code produced and stores the code
     * for the no-method start path in observePaymentItem. ERROR restores the confirm button with
     * an invalid-code message.
     */
    private fun onValidationResource(
        alert: androidx.appcompat.app.AlertDialog,
        progressIndicator: ProgressBar,
        confirm: Button,
        textLayout: TextInputLayout,
        activity: Activity,
        validationCode: String,
        resource: Resource<Quote>
    ) {
        when (resource.status) {
            Status.SUCCESS -> {
                if (!validationCancelled) {
                    resource.data?.let { quote ->
                        val id = quote.id
                        viewModel.setSelectedQuoteId(id)
                        viewModel.validationCode = validationCode
                        alert.dismiss()
                        val message = activity.resources.getString(R.string.code_is_valid, validationCode)
                        NotificationQueue(activity).enqueue(NotificationConfig.info(message)).startIfIdle()
                    }
                }
            }
            Status.ERROR -> {
                progressIndicator.visibility = View.INVISIBLE
                confirm.visibility = View.VISIBLE
                textLayout.error = activity.resources.getString(R.string.error_invalid_validation_code)
            }
            Status.LOADING -> {
                alert.setCanceledOnTouchOutside(false)
                progressIndicator.visibility = View.VISIBLE
                confirm.visibility = View.INVISIBLE
                validationCancelled = false
            }
        }
    }

    /**
     * The merchant info block is hidden when the quote's passportIsMerchantOfRecord flag is false.
     */
    private fun onQuoteChanged(quote: Quote) {
        view?.let { bindQuoteToView(quote, it) }
        if (!quote.passportIsMerchantOfRecord) {
            val externalMessageLayout =
                view?.findViewById<LinearLayout>(R.id.merchantInfoLayout)
            externalMessageLayout?.visibility = View.GONE
        }

        // Extend mode only passes the session id to the view model and returns, skipping default
        // selection and the selector click wiring below.
        if (isExtendingSession) {
            sessionId?.let { viewModel.setSessionId(it) }
            return
        }

        // A default is picked for the first quote after onCreate, or whenever nothing is selected.
        if (quoteRefreshPending || paymentSharedViewModel.selectedMethod.value == null) {
            quoteRefreshPending = false
            selectDefaultPayment(quote)
        }

        // A selector click subscription is added on every non-extend quote emission.
        compositeDisposable.addDisposable(view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.throttledClicks()?.subscribe {
            onPaymentSelectorClick()
        })
    }

    /**
     * Passes the current quote's zone, id, accepted methods, valid wallet ids and wallet flags;
     * nothing opens while no quote is loaded.
     */
    private fun onPaymentSelectorClick() {
        val acceptedPayments = viewModel.quoteLiveData.value?.acceptedPaymentMethods
        val validWallets = viewModel.quoteLiveData.value?.validWallets ?: emptyList()
        analytics.logEvent("create_session_add_payment")
        viewModel.quoteLiveData.value?.let {
            mainNavigationEventHandler.openPaymentSelection(
                false,
                viewModel.quoteLiveData.value?.walletFlags ?: emptyList(),
                router,
                it.zoneId,
                it.id,
                acceptedPayments,
                validWallets,
                this@ConfirmPaymentFragment
            )
        }
    }

    /**
     * Removes the payment-item, cards and wallets observers when the view detaches.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        paymentSharedViewModel.selectedMethod.removeObserver(paymentItemObserver)
        viewModel.cardsLiveData.removeObservers(this)
        viewModel.wallets.removeObservers(this)
    }

    /**
     * Only the first payment option is shown. Extend mode shows its adjustments instead of its
     * total, and fees are set only when both items and the chosen amount are present.
     */
    private fun bindQuoteToView(quote: Quote, view: View) {
        val options = quote.paymentOptions
        val option = options?.firstOrNull()
        val items = option?.items
        val total = if (isExtendingSession) {
            option?.adjustments
        } else {
            option?.total
        }

        if (items != null && total != null) {
            view.findViewById<FeeView>(R.id.feeView)?.setFees(
                quote.currency,
                items,
                total
            )
        }
        view.findViewById<TimeView>(R.id.timeView)?.run {
            val timeViewLabel = view.resources.getString(
                R.string.zone_label, args.getString(KEY_LOCATION_TYPE),
                view.resources.getString(R.string.name)
            )
            this.zoneNameLabel = timeViewLabel
            // newInstance always puts the zone name, zone number and space or plate, so these
            // throws only fire for bundles built some other way.
            val zoneName = args.getString(KEY_ZONE_NAME) ?: throw IllegalArgumentException("Zone name should not be null")
            this.zoneName = zoneName
            val numberLabel = view.resources.getString(R.string.zone_label, args.getString(KEY_LOCATION_TYPE), view.resources.getString(R.string.number))
            this.zoneNumberLabel = numberLabel
            val zoneNumber = args.getString(KEY_ZONE_NUMBER) ?: throw IllegalArgumentException("Zone number should not be null")
            this.zoneNumber = zoneNumber
            // The label reads Space when the quote has a space id and Vehicle otherwise.
            val labelId = if (quote.spaceId != null) R.string.space else R.string.vehicle
            this.spaceOrLPNLabel = view.resources.getString(labelId)
            val arg = args.getString(KEY_SPACE_OR_LPN) ?: throw IllegalArgumentException("Space or LPN should not be null")
            this.spaceOrLPN = arg
            timezone = quote.timezone
            endTime = quote.endTime
        }

        bindOfferButton(quote, view)

    }

    /**
     * The offer banner is hidden unless the accepted methods include "offer". updateConfirmButton
     * may still change its visibility later.
     */
    private fun bindOfferButton(quote: Quote, view: View) {
        val allowedPayments = quote.acceptedPaymentMethods

        if (allowedPayments == null || !allowedPayments.contains("offer")) {
            view.findViewById<View>(R.id.walletOffer).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.walletOffer).setOnClickListener { onOfferClick(it) }
        }
    }

    /**
     * Wallet-only quotes list every payment type accepted for offers, and other quotes list the
     * quote's own accepted types; both are then mapped to distinct localized labels.
     */
    private fun getOfferPaymentTypes(isWalletOnly: Boolean): List<String> {
        val allowedPayments = if (isWalletOnly) {
            viewModel.quoteLiveData.value?.getAllAcceptedOfferPaymentTypes().orEmpty()
        } else {
            viewModel.quoteLiveData.value?.getAcceptedPaymentTypes().orEmpty()
        }
        return selectPaymentTypes(allowedPayments, true)
    }

    private fun onOfferClick(@Suppress("UNUSED_PARAMETER") it: View?) {
        viewModel.selectedQuoteId?.let { quoteId ->
            mainNavigationEventHandler.openWalletOffers(
                router,
                quoteId,
                this
            )
        }
    }

    private fun observeCards() {
        viewModel.cardsLiveData.reObserve(this) { resource ->
            onCardsLoaded(resource)
        }
    }

    /**
     * Only cards whose lowercased type is in the quote's accepted methods qualify, and the
     * last-used one is preferred. For example, cards 5 (visa) and 7 (amex) with accepted ["visa"]
     * and last used 7 keep [5]; the last-used filter is then empty, so card 5 is selected. With no
     * last-used id every accepted card passes the filter, and the first one wins.
     */
    private fun onCardsLoaded(resource: Resource<List<Card>>?) {
        if (resource != null) {
            when (resource.status) {
                Status.SUCCESS -> {
                    val acceptedPaymentMethods = viewModel.quoteLiveData.value?.acceptedPaymentMethods

                    // The unfiltered list is kept because updateConfirmButton and onPayButtonClick
                    // only ask whether any card exists.
                    cards = resource.data ?: emptyList()

                    val acceptedCards = resource.data?.filter { card ->
                        acceptedPaymentMethods?.contains(card.type.lowercase(Locale.ROOT)) ?: false
                    }
                    val lastUsedCards = acceptedCards?.filter { card ->
                        viewModel.getLastUsedCard()?.let { card.id == it } ?: true
                    }
                    val selectedCard = if (lastUsedCards.isNullOrEmpty()) {
                        acceptedCards?.firstOrNull()
                    } else {
                        lastUsedCards.firstOrNull()
                    }
                    selectedCard?.let {
                        paymentSharedViewModel.setSelectedMethod(CardPaymentOption(it))
                        paymentSharedViewModel.setSelectedCard(it)
                    }
                    updateConfirmButton()
                }

                Status.ERROR -> {
                    updateConfirmButton()
                }

                else -> { }
            }
        }
    }

    /**
     * When hasWallet is null or true, the shared addedCard must hold a card, because both !! reads
     * require it.
     */
    private fun selectAddedCard(view: View, hasWallet: Boolean?) {
        if (hasWallet != false) {
            paymentSharedViewModel.setSelectedMethod(CardPaymentOption(paymentSharedViewModel.addedCard.value!!))
            paymentSharedViewModel.setSelectedCard(paymentSharedViewModel.addedCard.value!!)
            view.findViewById<PaymentSelector>(R.id.paymentSelector)?.run {

                visibility = View.VISIBLE
            }
            view.findViewById<LoadingButton>(R.id.payButton).setButtonText(getString(R.string.confirm_payment))
        }
    }

    /**
     * Unlike bindQuoteToView, this always shows the option's total, even in extend mode, and
     * expects both views to be present.
     */
    private fun bindFeeAndTime(
        paymentOption: PaymentOption,
        timezone: String,
        endTime: OffsetDateTime?,
        currency: String?,
        view: View
    ) {
        val items = paymentOption.items
        val total = paymentOption.total
        view.findViewById<FeeView>(R.id.feeView).setFees(currency, items, total)
        view.findViewById<TimeView>(R.id.timeView).run {
            this.timezone = timezone
            this.endTime = endTime
        }
    }

    /**
     * A null quote does nothing. When the first option's total is exactly 0f, the session starts
     * even without a selected item, which falls back to the validation or plain quote start. Any
     * other total requires a selected item and otherwise shows the payment-required notification.
     */
    private fun confirmPayment(view: View) {
        if (isExtendingSession) {
            updateOnExtendSession(view)
        } else {
            val quote = viewModel.quoteLiveData.value ?: return

            val zonePurchaseAmount = quote.paymentOptions?.firstOrNull()?.total
            if (zonePurchaseAmount == 0f) {
                val selectedPaymentItem = view.findViewById<PaymentSelector>(R.id.paymentSelector).paymentItem
                observePaymentItem(selectedPaymentItem)
            } else {
                if (view.findViewById<PaymentSelector>(R.id.paymentSelector).paymentItem == null) {
                    analytics.logEvent("create_session_confirm_payment_required")
                    val message = resources?.getString(R.string.error_payment_type_required) ?: ""
                    showNotifications(NotificationConfig.error(message))
                } else {
                    val selectedPaymentItem = view.findViewById<PaymentSelector>(R.id.paymentSelector).paymentItem
                    observePaymentItem(selectedPaymentItem)
                }
            }
        }
    }

    /**
     * The first transaction's total decides availability, and a total of 0f shows
     * extension-unavailable. With an item selected but a null payment type, nothing is submitted
     * and no message is shown.
     */
    private fun submitExtension(
        session: Session,
        paymentMethod: PaymentMethod.PaymentMethodType?,
        thirdParty: String?
    ) {
        val transaction = session.transactions?.firstOrNull() ?: return

        if (transaction.total == 0f) {
            val message = resources?.getString(R.string.extension_unavailable) ?: ""
            showNotifications(NotificationConfig.error(message))
        } else {
            val selectedPaymentItem = view?.findViewById<PaymentSelector>(R.id.paymentSelector)?.paymentItem
            if (selectedPaymentItem == null) {
                analytics.logEvent("create_session_confirm_payment_required")
                val message = resources?.getString(R.string.error_payment_type_required) ?: ""
                showNotifications(NotificationConfig.error(message))
            } else if (paymentMethod != null) {
                viewModel.extendSession(sessionId, paymentMethod, thirdParty)
                    .observe(this, extendSessionObserver)
            }
        }
    }

    /**
     * Runs only when there is a session id and the loaded session has data. thirdParty carries the
     * Google Pay token for wallet and Google Pay items and is null for cards.
     */
    private fun updateOnExtendSession(view: View) {
        analytics.logEvent("extend_session_confirm_pay")
        sessionId?.let {
            viewModel.sessionLiveData.value?.data?.run {
                val paymentItem = view.findViewById<PaymentSelector>(R.id.paymentSelector).paymentItem
                val thirdParty = when (paymentItem) {
                    is WalletOption -> paymentItem.gPayToken
                    is GooglePayOption -> paymentItem.gPayToken
                    else -> null
                }

                val paymentType = paymentItem?.type
                submitExtension(this, paymentType, thirdParty)
            }
        }
    }

    /**
     * The valid wallet ids are taken from the quote at call time, not when the wallets arrive.
     */
    private fun observeWallets() {
        val validWallets = viewModel.quoteLiveData.value?.validWallets ?: emptyList()
        viewModel.wallets.reObserve(this) { resource ->
            onWalletsLoaded(validWallets, resource)
        }
    }

    /**
     * Keeps wallets whose id is in the quote's valid list and that are funded by a card, PayPal or
     * a third party. For example, valid [3] with wallets 3 (card-funded) and 4 selects wallet 3.
     * No funded match, or an ERROR, falls back to loading cards.
     */
    private fun onWalletsLoaded(validWallets: List<Long>, resource: Resource<List<Wallet>>?) {
        if (resource?.status == Status.SUCCESS) {
            wallets = resource?.data?.toMutableList()
            val availableWallets = wallets?.filter { wallet ->
                validWallets.contains(wallet.id)
            }
            val fundedWallets = availableWallets?.filter { wallet ->
                wallet.card != null || wallet.paypal_id != null || wallet.thirdParty != null
            }?.toMutableList()

            if (fundedWallets != null && fundedWallets.isNotEmpty()) {
                fundedWallets.firstOrNull()?.let {
                    paymentSharedViewModel.setSelectedMethod(WalletOption(it))
                    paymentSharedViewModel.wallet = it
                }
                updateConfirmButton()
            } else {
                observeCards()
            }
        } else if (resource?.status == Status.ERROR) {
            observeCards()
        }
    }

    /**
     * For example, a wallet-only quote with one payment option and valid wallets returns false.
     * Otherwise the banner needs the multiple-offers argument, either no selected method or
     * nothing set up, and at least one offer option. Wallet-only is read from the view model's
     * quote rather than from the parameter.
     */
    private fun shouldShowWalletOffer(quote: Quote?, isWalletOrUsedCardsEmpty: Boolean): Boolean {

        if (quote == null) {
            return false
        }

        val isQuoteWalletOnly = viewModel.quoteLiveData.value?.isWalletOnly() ?: false
        if (quote.paymentOptions != null &&
            quote.paymentOptions!!.size == 1 &&
            isQuoteWalletOnly && !isWalletOrUsedCardsEmpty) {
            return false
        }

        val canShowWallets = args.getBoolean(KEY_SHOW_MULTIPLE_WALLET_OFFERS)
        val isCardSelected = paymentSharedViewModel.selectedMethod.value != null
        val shouldShowWallets = canShowWallets && (!isCardSelected || isWalletOrUsedCardsEmpty)
        return shouldShowWallets && quote.getOfferOptions().isNotEmpty()
    }

    /**
     * Stops the spinner and passes the accepted networks (quote cards plus offer cards) to the
     * selector. "Nothing set up" means a wallet-only quote with no valid wallet ids, or another
     * quote with no cards loaded. In that case the selector is hidden and the button shows a setup
     * label, which onPayButtonClick detects by the GONE visibility. Wallet-only quotes do this
     * only while nothing is selected.
     */
    private fun updateConfirmButton() {
        view?.run {
            findViewById<LoadingButton>(R.id.payButton).setLoading(false)
            val isQuoteWalletOnly = viewModel.quoteLiveData.value?.isWalletOnly() ?: false
            val validWallets = viewModel.quoteLiveData.value?.validWallets ?: emptyList()
            val acceptedCardIds = viewModel.quoteLiveData.value?.getAcceptedCards() ?: emptyList()
            val offerCardIds = viewModel.quoteLiveData.value?.getOfferAcceptedCards() ?: emptyList()
            findViewById<PaymentSelector>(R.id.paymentSelector).setAcceptedCards(acceptedCardIds + offerCardIds)
            val isWalletOrUsedCardsEmpty = when {
                isQuoteWalletOnly && validWallets.isEmpty() -> true
                !isQuoteWalletOnly && cards.isEmpty() -> true
                else -> false
            }

            if (isWalletOrUsedCardsEmpty) {
                val buttonText = if (isQuoteWalletOnly) R.string.setup_wallet else R.string.setup_payment

                if (isQuoteWalletOnly) {
                    if (paymentSharedViewModel.selectedMethod.value == null) {
                        findViewById<PaymentSelector>(R.id.paymentSelector).visibility = View.GONE
                        findViewById<LoadingButton>(R.id.payButton).setButtonText(getString(buttonText))
                    }
                } else {
                    findViewById<PaymentSelector>(R.id.paymentSelector).visibility = View.GONE
                    findViewById<LoadingButton>(R.id.payButton).setButtonText(getString(buttonText))
                }
            }

            if (shouldShowWalletOffer(viewModel.quoteLiveData.value, isWalletOrUsedCardsEmpty)) {
                findViewById<View>(R.id.walletOffer).visibility = View.VISIBLE
                val title = findViewById<View>(R.id.walletOffer)
                    .findViewById<TextView>(R.id.walletOfferText)
                // The banner text embeds the location type argument, decapitalized.
                title.text = resources.getString(R.string.wallet_offer, args.getString(KEY_LOCATION_TYPE)?.decapitalize())
            } else {
                findViewById<View>(R.id.walletOffer).visibility = View.GONE
            }
        }
    }

    /**
     * Maps the quote's payment keys to the setup choices shown to the user (card brands are
     * already "credit_card"; wallets and offers are not set up here); [distinct] drops repeats.
     */
    private fun selectPaymentTypes(types: List<String>, distinct: Boolean): List<String> {
        // For example, ["credit_card", "googlepay", "offer", "credit_card"] becomes the credit
        // card and Google Pay labels in that order when distinct is true; "offer" maps to null and
        // is dropped.
        val choices = types.mapNotNull { type ->
            when (type) {
                "credit_card" -> getString(R.string.credit_card)
                PaymentOption.PaymentMethodTypes.GOOGLEPAY.name.lowercase(Locale.ROOT) -> getString(R.string.google_pay)
                PaymentOption.PaymentMethodTypes.PAYPAL.name.lowercase(Locale.ROOT) -> getString(R.string.paypal)
                else -> null
            }
        }
        return if (distinct) choices.distinct() else choices
    }

    /**
     * Opens the Google Pay sheet for [total] in [currency]; its result comes back to
     * onActivityResult under request code 111. A request that can't be built fails the payment.
     */
    private fun startGooglePay(total: Float, currency: String, country: String, networks: List<String>) {
        val activity = activity ?: return
        val request = buildPaymentRequest(RequestType.PaymentData) {
            // Locale.ROOT keeps the decimal separator a dot on every device, so 12.5f becomes
            // "12.50".
            setTotalPrice(String.format(Locale.ROOT, "%.2f", total))
            setCountryCode(country)
            setCurrencyCode(currency)
            setAllowedCardNetworks(networks)
        }
        if (request == null) {
            // Through the shared error, which also clears the loading the caller sets.
            paymentSharedViewModel.errorMessageId.postValue(PaymentErrorType.PAYMENT_FAILED.errorString)
            return
        }
        // Registered with the same request code that onActivityResult filters on, before the task
        // is resolved.
        registerForActivityResult(111)
        val task = PaymentRequestBuilder.createPaymentsClient(activity)
            .loadPaymentData(PaymentDataRequest.fromJson(request.toString()))
        // AutoResolveHelper shows the Google Pay sheet when needed and delivers its outcome to
        // onActivityResult with code 111.
        AutoResolveHelper.resolveTask(task, activity, 111)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the Google Pay payment data request
        if (requestCode != 111) {
            return
        }
        // RESULT_OK reads paymentMethodData.tokenizationData.token from the Google Pay response
        // JSON and hands it to the shared ViewModel, leaving the spinner on while payment
        // continues. Null data, a cancel or an error stop the spinner, and a JSON or resolve error
        // also shows the generic failure; other result codes change nothing.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data == null) {
                    viewModel.isLoading.postValue(false)
                    return
                }
                try {
                    PaymentData.getFromIntent(data)?.toJson()?.let { json ->
                        val token = JSONObject(json).getJSONObject("paymentMethodData")
                            .getJSONObject("tokenizationData").getString("token")
                        paymentSharedViewModel.updatePaymentWithGPayToken(token)
                    }
                } catch (e: JSONException) {
                    viewModel.isLoading.postValue(false)
                    showError(PaymentErrorType.PAYMENT_FAILED.errorString)
                }
            }
            Activity.RESULT_CANCELED -> {
                viewModel.isLoading.postValue(false)
            }
            AutoResolveHelper.RESULT_ERROR -> {
                viewModel.isLoading.postValue(false)
                showError(PaymentErrorType.PAYMENT_FAILED.errorString)
            }
        }
    }

    // Clears the validation error while the code is edited
    private class ValidationTextWatcher(private val textLayout: TextInputLayout) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textLayout.error = ""
        }

        override fun afterTextChanged(s: Editable?) = Unit
    }

    /**
     * Bundle keys shared by newInstance and the readers above. The session id, added card id and
     * SMS flag are only put when non-null, so readers see 0 or false for them otherwise.
     */
    companion object {
        private const val KEY_QUOTE_ID = "quote_id"
        private const val KEY_ZONE_NAME = "zoneName"
        private const val KEY_SPACE_OR_LPN = "spaceOrLPN"
        private const val KEY_ZONE_NUMBER = "zoneNumber"
        private const val KEY_IS_QUICKPARK = "isQuickPark"
        private const val KEY_FROM_ACTIVE_SESSIONS = "KEY_FROM_ACTIVE_SESSIONS"
        private const val KEY_SHOW_MULTIPLE_WALLET_OFFERS = "showMultipleWalletOffers"
        private const val KEY_LOCATION_TYPE = "locationType"
        private const val KEY_ZONE_SMS_ENABLED = "zoneSmsEnabled"
        private const val KEY_SESSION_ID = "sessionId"
        private const val KEY_ADDED_CARD_ID = "addedCardId"
        private const val KEY_IS_COMMERCIAL_ZONE_SELECTED = "isCommercialZoneSelected"

        /**
         * Passing a null sessionId creates a session and any non-zero id extends that session. For
         * example, sessionId 42 makes onCreate switch to extend mode, while null reads back as 0
         * and keeps create mode.
         */
        fun newInstance(
            zoneName: String,
            zoneNumber: String,
            spaceOrLPN: String,
            quoteId: Long,
            sessionId: Long?,
            isQuickPark: Boolean,
            zoneSmsEnabled: Boolean?,
            fromActiveSessions: Boolean,
            addedCardId: Long?,
            showMultipleWalletOffers: Boolean,
            locationType: String,
            isCommercialZoneSelected: Boolean
        ): ConfirmPaymentFragment {
            val bundle = Bundle()
            bundle.putLong(KEY_QUOTE_ID, quoteId)
            bundle.putString(KEY_ZONE_NAME, zoneName)
            bundle.putString(KEY_SPACE_OR_LPN, spaceOrLPN)
            bundle.putString(KEY_ZONE_NUMBER, zoneNumber)
            bundle.putBoolean(KEY_IS_QUICKPARK, isQuickPark)
            bundle.putBoolean(KEY_FROM_ACTIVE_SESSIONS, fromActiveSessions)
            bundle.putBoolean(KEY_SHOW_MULTIPLE_WALLET_OFFERS, showMultipleWalletOffers)
            bundle.putString(KEY_LOCATION_TYPE, locationType)
            zoneSmsEnabled?.let { bundle.putBoolean(KEY_ZONE_SMS_ENABLED, it) }
            sessionId?.let { bundle.putLong(KEY_SESSION_ID, it) }
            addedCardId?.let { bundle.putLong(KEY_ADDED_CARD_ID, it) }
            bundle.putBoolean(KEY_IS_COMMERCIAL_ZONE_SELECTED, isCommercialZoneSelected)
            return ConfirmPaymentFragment(bundle)
        }
    }
}
