/*
 * Builds the shared skeleton of a wallet offer sheet. On view creation it wires the continue
 * button, asks the subclass for offers and, once a non-empty list arrives, fills a ViewPager
 * carousel. Each page change stores that item as the selected wallet in the activity-scoped view
 * model and rebinds the cost details. Subclasses then bind the payment selection and the reload
 * picker. Adapter events move the pager to the item they carry.
 */
package app.wallet.carousel

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.payment.confirm.PaymentViewModel
import app.payment.confirm.SelectedPaymentSharedViewModel
import app.ui.base.BaseBottomSheetFragment
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.quote.Quote
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject

/**
 * The base of the wallet offer screens: the offers as a carousel (the page shown is the selected
 * wallet), the payment for it, the reload amount and the cost; continue runs [paymentClickListener].
 */
abstract class BaseWalletFragment(args: Bundle? = null) : BaseBottomSheetFragment(args) {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var paymentViewModel: PaymentViewModel

    /**
     * Set only once offers have bound, so it stays null while loading, after a failed load, or
     * with an empty list.
     */
    var walletAdapter: WalletCarouselAdapter? = null
        private set

    /** The name the screen is reported under. */
    abstract val screenKey: String

    abstract val paymentClickListener: View.OnClickListener

    /** Loads the offers; [callback] gets their wallet items, or null when loading failed. */
    abstract fun observeWalletOffers(callback: (List<WalletCarouselAdapter.WalletItem>?, Quote?) -> Unit)

    abstract fun bindPaymentSelection(view: View, quote: Quote?, walletItems: List<WalletCarouselAdapter.WalletItem>)

    abstract fun setupReloadAmountPicker(view: View, walletItems: List<WalletCarouselAdapter.WalletItem>)

    abstract fun bindCostDetails(view: View, currency: String, value: Float?, cost: Float)

    open fun onItemsBound(view: View, list: List<WalletCarouselAdapter.WalletItem>) {}

    override fun screenName() = screenKey

    /** The checkout state shared by the activity's screens. */
    fun requireViewModel(): SelectedPaymentSharedViewModel =
        ViewModelProvider(activity as FragmentActivity, viewModelFactory).get(SelectedPaymentSharedViewModel::class.java)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        view.findViewById<LoadingButton>(R.id.continueButton).button?.setOnClickListener(paymentClickListener)
        // A null or empty result leaves the carousel unbound, and no wallet is selected by this
        // screen.
        observeWalletOffers { items, quote ->
            if (!items.isNullOrEmpty()) bindItems(view, items, quote)
        }
    }

    private fun bindItems(view: View, items: List<WalletCarouselAdapter.WalletItem>, quote: Quote?) {
        val pager = view.findViewById<ViewPager>(R.id.walletPager)
        val adapter = WalletCarouselAdapter(items, view.context)
        walletAdapter = adapter
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectWallet(view, items[position])
        })
        // Paging to the event's item fires onPageSelected when it differs from the current page,
        // which selects it.
        compositeDisposable.add(adapter.events.subscribe { event -> pager.currentItem = items.indexOf(event.data) })
        // onPageSelected does not fire for the page shown at first, so that item is selected here.
        // coerceIn keeps a stale index in range: for example, index 4 with 3 items becomes 2.
        selectWallet(view, items[pager.currentItem.coerceIn(items.indices)])
        onItemsBound(view, items)
        bindPaymentSelection(view, quote, items)
        setupReloadAmountPicker(view, items)
    }

    private fun selectWallet(view: View, item: WalletCarouselAdapter.WalletItem) {
        requireViewModel().selectedWallet = item
        bindCostDetails(view, item.currency, item.balance, item.cost)
    }
}
