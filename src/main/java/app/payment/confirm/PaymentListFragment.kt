/*
 * Shows the payment methods a user can choose for a checkout inside a bottom sheet, and lets them
 * add a card, a wallet or PayPal. newInstance packs the zone, the quote, the allowed option keys,
 * the user's wallets and the wallet flags into args, which setupAdapter, the navigation helpers
 * and the toolbar handler read back. observeViewModel merges the card and wallet streams of
 * PaymentViewModel into one status stream, and resourceObserver turns that stream into the
 * StatusViews state and the adapter's lists. A tap on a row writes the choice into the
 * activity-scoped SelectedPaymentSharedViewModel, and selectionObserver passes that shared
 * selection back to the adapter. onViewCreated uses the view models that onInject assigns, so
 * onInject must have run first.
 */
package app.payment.confirm

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AnalyticsTracker
import app.navigation.RouterNavigator
import app.payment.PaymentMethod
import app.ui.base.BaseBottomSheetFragment
import app.ui.base.ToolbarScrollListener
import app.util.BottomSheetOptionsFragment
import app.util.BottomSheetOptionsViewModel
import app.util.actionSheet
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.isExpired
import io.parking.core.data.reObserve
import io.parking.core.data.wallet.Wallet
import io.parking.core.ui.widgets.EmptyViewRecyclerView
import io.parking.core.ui.widgets.StatusViews
import io.reactivex.rxkotlin.plusAssign
import java.util.Locale
import javax.inject.Inject
import payment.CardPaymentOption
import payment.GooglePayOption
import payment.PaypalOption
import payment.WalletOption

/**
 * Takes the Bundle built by newInstance as args, and serves as the retry handler that StatusViews
 * calls through onRetry.
 */
class PaymentListFragment(args: Bundle) : BaseBottomSheetFragment(args), StatusViews.RefreshHandler {

    /**
     * The outcome of resolveAddPaymentAction for the add-payment menu item; each value maps to one branch of the
     * when in onToolbarCreated.
     */
    enum class AddPaymentAction {
        ADD_CARD,
        ADD_CARD_PAYPAL,
        ADD_WALLET,
        SHOW_OPTIONS,
        SHOW_ERROR
    }

    /**
     * Used only to build SelectedPaymentSharedViewModel in onInject; BottomSheetOptionsViewModel
     * is created with the default factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var navigationHandler: RouterNavigator

    /**
     * Injected directly rather than through the factory; it supplies the zone, the user, the cards
     * and the wallets.
     */
    @Inject
    lateinit var viewModel: PaymentViewModel
    /**
     * Both are scoped to the host activity, so their values are shared with other screens of that
     * activity; options delivers the row picked in BottomSheetOptionsFragment.
     */
    private lateinit var bottomSheetOptionsViewModel: BottomSheetOptionsViewModel
    private lateinit var paymentSharedViewModel: SelectedPaymentSharedViewModel
    private lateinit var adapter: PaymentAdapter
    /**
     * The sources in observeViewModel fill these before the merged stream emits, and
     * resourceObserver reads them on success.
     */
    private lateinit var cards: List<Card>
    private lateinit var wallets: List<Wallet>
    /**
     * Counts SUCCESS emissions of the merged stream since the last observeViewModel call. For
     * example, a card success makes it 1 and nothing is shown; a wallet success then makes it 2
     * and both lists are set.
     */
    private var loadCount = 0
    /**
     * Keeps the current merged stream so that a retry can detach resourceObserver from the
     * previous one.
     */
    private var statusLiveData: MediatorLiveData<Resource<*>>? = null

    /**
     * The choices shown for SHOW_OPTIONS; optionObserver compares against their string ids.
     */
    private val bottomSheetOptions = arrayListOf(
        BottomSheetOptionsFragment.Option(
            R.drawable.ic_creditcard,
            R.string.credit_card
        ),
        BottomSheetOptionsFragment.Option(
            R.drawable.ic_wallet,
            R.string.prefunded_wallet
        )
    )

    /**
     * observeViewModel strips each resource down to its status, so this observer sees only the
     * status and never which source emitted it.
     */
    private val resourceObserver = Observer<Resource<*>> { resource ->
        when (resource?.status) {
            Status.ERROR -> {
                // Empties the card list before the error state is shown; the wallet list is not
                // reset here.
                adapter.setCards(emptyList())
                view?.findViewById<StatusViews>(R.id.statusViews)
                    ?.setState(StatusViews.State.ERROR)
                view?.findViewById<StatusViews>(R.id.statusViews)?.setErrorState(
                    resources?.getString(R.string.payments),
                    ContextCompat.getDrawable(activity as Context, R.drawable.cards)
                )
                // A retry tap comes back to onRetry, which rebuilds the merged stream.
                view?.findViewById<StatusViews>(R.id.statusViews)?.setRefreshHandler(this)
            }
            Status.SUCCESS -> {
                loadCount++
                // Only show the lists once both cards and wallets have loaded
                if (loadCount > 1) {
                    view?.findViewById<StatusViews>(R.id.statusViews)
                        ?.setState(StatusViews.State.SUCCESS_LOAD)
                    adapter.setCards(cards)
                    adapter.setWallets(wallets)
                }
            }
            Status.LOADING -> {
                view?.findViewById<StatusViews>(R.id.statusViews)
                    ?.setState(StatusViews.State.LOADING)
            }
            else -> {
            }
        }
    }

    /**
     * Receives the string resource id of the chosen option; any other id is ignored.
     */
    private val optionObserver = Observer<Int> { option ->
        if (option == R.string.credit_card) {
            navigateToAddCard()
        } else if (option == R.string.prefunded_wallet) {
            navigateToAddWallet()
        }
    }
    /**
     * Also returned as the screen name through screenName.
     */
    private val selectionKey = "select_payment"

    override fun screenName() = selectionKey

    private fun navigateToAddCard() {
        navigationHandler.openAddCard(this.router)
    }

    private fun navigateToAddWallet() {
        // Passes the quote id from args together with this fragment and fromCheckoutCardList =
        // true.
        navigationHandler.openWalletOffers(this.router, quoteId = args.getLong("quote_id"), this, fromCheckoutCardList = true)
    }

    private fun navigateToPaypal() {
        // PayPal is added through the checkout quote screen for the same quote id.
        navigationHandler.openCheckoutQuote(this.router, quoteId = args.getLong("quote_id"))
    }

    private fun setupAdapter() {
        observeViewModel()
        adapter = PaymentAdapter(activity as Context)

        // Row taps arrive on adapter.stream; the subscription is added to compositeDisposable from
        // the base class.
        compositeDisposable += adapter.stream
            .subscribe {
                when (it.type) {
                    PaymentAdapter.AdapterItem.ItemType.CARD -> {
                        val card = it.data as Card
                        // An expired card cannot be selected; tapping it opens the card's details
                        // instead.
                        if (card.isExpired) {
                            navigationHandler.openCardDetails(this.router, card.id)
                        } else {
                            // The card is stored as the selected card and also as a
                            // CardPaymentOption method; updateSelection then marks the row.
                            paymentSharedViewModel.setSelectedCard(card)
                            paymentSharedViewModel.setSelectedMethod(CardPaymentOption(card))
                            updateSelection()
                        }
                    }

                    PaymentAdapter.AdapterItem.ItemType.WALLET -> {
                        val wallet = it.data as Wallet
                        // A wallet row whose extra is non-null opens the zone map for that wallet
                        // instead of selecting it.
                        if (it.extra != null) {
                            navigationHandler.openZoneMap(this.router, wallet.id)
                        } else {
                            paymentSharedViewModel.wallet = wallet
                            paymentSharedViewModel.setSelectedMethod(WalletOption(wallet))
                            updateSelection()
                        }
                    }

                    // PayPal and Google Pay rows carry no data of their own, so their options are
                    // built with fixed arguments.
                    PaymentAdapter.AdapterItem.ItemType.PAYPAL -> {
                        paymentSharedViewModel.setSelectedMethod(PaypalOption(0L))
                        updateSelection()
                    }
                    PaymentAdapter.AdapterItem.ItemType.GOOGLEPAY -> {
                        paymentSharedViewModel.setSelectedMethod(GooglePayOption(""))
                        updateSelection()
                    }
                }
            }

        // Any of these arguments may be missing; a missing array reaches the adapter as null.
        adapter.setWalletFlags(args.getBooleanArray("wallet_flags")?.toList())
        adapter.setPaymentOptions(args.getStringArrayList("payment_options"))
        adapter.setUserWallets(args.getLongArray("user_wallets")?.toList())

        // The zone is requested by loadZone in onViewCreated; this observer forwards only non-null
        // data.
        viewModel.zone.observe(this, Observer { zone ->
            zone?.data?.let {
                adapter.setZone(it)
            }
        })
        // Forces a remote load and ignores any result that is not SUCCESS; PayPal is enabled only
        // when the user has a paypalId.
        viewModel.loadUser(forceRemote = true).observe(this, Observer { user ->
            if (user.status != Status.SUCCESS) return@Observer
            val data = user.data
            adapter.setPaypalEnabled(data?.paypalId != null)
        })
    }

    private fun observeViewModel() {
        // Reset so that a retry again needs two fresh successes before the lists are shown.
        loadCount = 0

        val viewStatus = MediatorLiveData<Resource<*>>()
        // A retry stops observing the failed load, whose error comes again once the cards are saved.
        statusLiveData?.removeObserver(resourceObserver)
        statusLiveData = viewStatus

        // Each source stores its list and forwards only its status; a null resource is passed on
        // as null, which resourceObserver handles in its else branch.
        viewStatus.addSource(viewModel.wallets) {
            if (it != null) {
                wallets = it.data ?: listOf()
                viewStatus.value = Resource(it.status, null, null, null)
            } else {
                viewStatus.value = null
            }
        }

        viewStatus.addSource(viewModel.cards) {
            if (it != null) {
                cards = it.data ?: listOf()
                viewStatus.value = Resource(it.status, null, null, null)
            } else {
                viewStatus.value = null
            }
        }

        viewStatus.reObserve(this, resourceObserver)
    }

    private fun showBottomSheet(list: ArrayList<BottomSheetOptionsFragment.Option>) {
        val bottomSheetFragment = BottomSheetOptionsFragment.newInstance(list)
        // Shown on the activity's fragment manager; the choice comes back through
        // bottomSheetOptionsViewModel.options to optionObserver.
        bottomSheetFragment.show(
            (activity as AppCompatActivity).supportFragmentManager,
            "bottom sheet"
        )
    }

    /**
     * The handler compares the chosen text with the same localized strings that built the list, so
     * the two must stay in step.
     */
    private fun showPaymentActionSheet() {
        activity?.let {
            val options = listOf(
                getString(R.string.credit_card),
                getString(R.string.paypal)
            )
            actionSheet(it) {
                setData(options)
                setOnSelectedHandler { option ->
                    when (option) {
                        getString(R.string.paypal) -> {
                            navigateToPaypal()
                        }
                        getString(R.string.credit_card) -> {
                            navigateToAddCard()
                        }
                    }
                }
                build().show()
            }
        }
    }

    private fun setupRecyclerView(view: View) {
        val rv = view.findViewById<EmptyViewRecyclerView>(R.id.recyclerView)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        // StatusViews also serves as the recycler view's empty view.
        rv.setEmptyView(view.findViewById<StatusViews>(R.id.statusViews))
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        rv.addOnScrollListener(ToolbarScrollListener(toolbar, activity as Activity))
    }

    private fun setupToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar, false)
        // Adds the add-payment menu and its click handling once the toolbar is set up.
        onToolbarCreated(toolbar)
    }

    /**
     * Rebuilds only the merged status stream; the adapter and its subscriptions are kept.
     */
    override fun onRetry() {
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_checkout_payment_list, container, false)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The zone arrives later through viewModel.zone, which setupAdapter observes.
        viewModel.loadZone(args.getLong("zone_id"))
        bottomSheetOptionsViewModel.options.observe(this, optionObserver)

        // The flag on the shared model is cleared before it is acted on, so it is handled only
        // once.
        if (paymentSharedViewModel.checkoutPending) {
            paymentSharedViewModel.checkoutPending = false
            updateSelection()
        }

        // setupAdapter must run before setupRecyclerView, which attaches the adapter it creates.
        setupToolbar(view)
        setupAdapter()
        setupRecyclerView(view)

    }

    override fun onInject() {
        super.onInject()
        AnalyticsTracker.trackScreen(this)
        // Both view models use the activity as their owner; without an activity an exception is
        // thrown.
        bottomSheetOptionsViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity).get(BottomSheetOptionsViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        paymentSharedViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity, viewModelFactory).get(SelectedPaymentSharedViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    /**
     * Attaches the selection observer again each time the fragment resumes.
     */
    override fun onResume() {
        updateSelection()
    }

    /** Marks the shared selection in the list, now and as it changes. */
    private fun updateSelection() {
        paymentSharedViewModel.selectedMethod.reObserve(this, selectionObserver)
    }

    private val selectionObserver = Observer<PaymentMethod> { method ->
        adapter.setSelectedMethod(method)
    }

    private fun onToolbarCreated(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.menu_add_payment_method)
        // Tints the add icon with the accent color, if the menu item has an icon.
        toolbar.menu.findItem(R.id.action_add_payment_method).icon?.setTint(ContextCompat.getColor(activity as Context, R.color.colorAccent))
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_add_payment_method) {
                // If payment_options was never passed, the tap does nothing but is still reported
                // as handled.
                args.getStringArrayList("payment_options")?.let {
                    // Keys are compared in lower case with Locale.ROOT; for example
                    // ItemType.WALLET is matched as "wallet".
                    val walletAdded = it.contains(PaymentAdapter.AdapterItem.ItemType.WALLET.name
                        .lowercase(Locale.ROOT))
                    // True when the list holds the offer key, or when it holds the wallet key.
                    val offerOnly = it.contains(PaymentOption.PaymentOptionKeys.OFFER.name
                        .lowercase(Locale.ROOT)) || walletAdded
                    val paypalAdded = it.contains(PaymentAdapter.AdapterItem.ItemType.PAYPAL.name.lowercase(
                        Locale.ROOT))
                    // True if any credit-card key is in the list.
                    val cardAdded = PaymentOption.PaymentOptionCreditCards.values()
                        .any { card -> it.contains(card.name.lowercase(Locale.ROOT)) }
                    // Chooses the action from the four flags; the wallet-key flag is passed as
                    // userHasWallet.
                    val action = resolveAddPaymentAction(
                        userHasWallet = walletAdded,
                        zoneAllowsOffer = offerOnly,
                        zoneAllowsPaypal = paypalAdded,
                        zoneAllowsCreditCards = cardAdded
                    )
                    // Each action either navigates, opens a chooser or shows the existing-wallet
                    // error.
                    when (action) {
                        AddPaymentAction.ADD_CARD -> {
                            navigateToAddCard()
                        }
                        AddPaymentAction.ADD_WALLET -> {
                            navigateToAddWallet()
                        }
                        AddPaymentAction.SHOW_OPTIONS -> {
                            showBottomSheet(bottomSheetOptions)
                        }
                        AddPaymentAction.SHOW_ERROR -> {
                            showError(message = R.string.existing_wallet_error)
                        }
                        AddPaymentAction.ADD_CARD_PAYPAL -> {
                            showPaymentActionSheet()
                        }
                    }
                }
                true
            } else {
                // Any other menu item is passed to the default handling.
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        /**
         * payment_options is left out of the bundle when null, while user_wallets and wallet_flags
         * are stored as null arrays; all are read back from args by the fragment.
         */
        fun newInstance(
            zoneId: Long,
            quoteId: Long,
            paymentOptions: List<String>?,
            userWallets: List<Long>?,
            walletFlags: List<Boolean>?,
            purchaseWallet: Boolean
        ): PaymentListFragment {
            val bundle = Bundle()
            bundle.putLong("zone_id", zoneId)
            bundle.putLong("quote_id", quoteId)
            if (paymentOptions != null) {
                bundle.putStringArrayList("payment_options", ArrayList(paymentOptions))
            }
            bundle.putLongArray("user_wallets", userWallets?.toLongArray())
            bundle.putBooleanArray("wallet_flags", walletFlags?.toBooleanArray())
            bundle.putBoolean("from_purchase_wallet", purchaseWallet)
            return PaymentListFragment(bundle)
        }
    }
}
