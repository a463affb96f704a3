/*
 * Keeps the payment list's inputs. Each setter stores one input and rebuilds items through update,
 * except setSelectedMethod, which only rebinds. Rows are plain TextViews made in code. Binding
 * turns a card or wallet item into a PaymentMethod for its text and check mark. A tap emits the
 * AdapterItem itself, so a new selection returns only through setSelectedMethod.
 */
package app.payment.confirm

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.payment.PaymentMethod
import app.ui.base.StreamAdapter
import app.util.formatCurrencyInLocale
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.payment.PaymentSelector
import payment.CardPaymentOption
import payment.WalletOption

/**
 * The payment list's rows: Google Pay and PayPal when the quote takes them, the cards of the types
 * it takes, and the user's wallets. A wallet the quote doesn't take carries the zone as extra. A
 * tapped row goes out on [stream]; the selected method's row is marked.
 */
class PaymentAdapter(private val context: Context) : StreamAdapter<PaymentAdapter.AdapterItem>() {

    /**
     * data is a Card or a Wallet and null for Google Pay and PayPal. extra is the zone, set only
     * on a wallet the quote doesn't take.
     */
    data class AdapterItem(val type: ItemType, val data: Any?, val extra: Any?) {
        enum class ItemType { CARD, WALLET, PAYPAL, GOOGLEPAY }
    }

    private var cards: List<Card> = emptyList()
    private var wallets: List<Wallet> = emptyList()
    /**
     * Read by position in bind: index 2 is the recharge-required flag.
     */
    private var walletFlags: List<Boolean>? = null
    /**
     * Null means no restriction: takes then answers true for every method.
     */
    private var paymentOptions: List<String>? = null
    /**
     * When this is null no wallet gets the zone, because contains(...) == false holds only when
     * the list is present and lacks the id.
     */
    private var userWallets: List<Long>? = null
    private var zone: Zone? = null
    private var paypalEnabled = false
    private var selected: PaymentMethod? = null
    private var items: List<AdapterItem> = emptyList()

    fun setCards(cards: List<Card>) {
        this.cards = cards
        update()
    }

    fun setWallets(wallets: List<Wallet>) {
        this.wallets = wallets
        update()
    }

    /** The quote's wallet flags: auto recharge, funding source, recharge required. */
    fun setWalletFlags(flags: List<Boolean>?) {
        walletFlags = flags
        update()
    }

    fun setPaymentOptions(options: ArrayList<String>?) {
        paymentOptions = options
        update()
    }

    /** The wallets the quote takes. */
    fun setUserWallets(wallets: List<Long>?) {
        userWallets = wallets
        update()
    }

    fun setZone(zone: Zone) {
        this.zone = zone
        update()
    }

    fun setPaypalEnabled(enabled: Boolean) {
        paypalEnabled = enabled
        update()
    }

    /**
     * The items stay as they are; only the check mark changes, so a rebind is enough.
     */
    fun setSelectedMethod(method: PaymentMethod?) {
        selected = method
        notifyDataSetChanged()
    }

    // The options may come upper case ("VISA", an offer's accepted cards).
    private fun takes(method: String) = paymentOptions?.any { it.equals(method, ignoreCase = true) } ?: true

    /**
     * The row order is Google Pay, PayPal, cards, wallets. For example, with options ["VISA"] and
     * a Visa card and an Amex card, only the Visa card is kept, and Google Pay is dropped unless
     * its name is among the options. Wallets are never filtered by the options.
     */
    private fun update() {
        items = listOfNotNull(
            AdapterItem(AdapterItem.ItemType.GOOGLEPAY, null, null).takeIf { takes(Card.GOOGLEPAY) },
            AdapterItem(AdapterItem.ItemType.PAYPAL, null, null).takeIf { paypalEnabled && takes(Card.PAYPAL) }
        ) + cards.filter { takes(it.type) }.map { AdapterItem(AdapterItem.ItemType.CARD, it, null) } +
            wallets.map { AdapterItem(AdapterItem.ItemType.WALLET, it, zone.takeIf { _ -> userWallets?.contains(it.id) == false }) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 16 dp in pixels; at density 2.0 this is 32 px, used both for padding and for the icon
        // gap.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val view = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
        }
        // The holder adds nothing, and bind casts itemView back to TextView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A method is made only for cards and wallets. For a card it is always set, which the text
        // branch relies on.
        val method: PaymentMethod? = when (item.type) {
            AdapterItem.ItemType.CARD -> CardPaymentOption(item.data as Card)
            AdapterItem.ItemType.WALLET -> WalletOption(item.data as Wallet)
            else -> null
        }
        val text = when (item.type) {
            AdapterItem.ItemType.GOOGLEPAY -> context.getString(R.string.google_pay)
            AdapterItem.ItemType.PAYPAL -> context.getString(R.string.paypal)
            AdapterItem.ItemType.CARD -> method!!.getDisplayText(PaymentSelector.DisplayType.LONG, context)
            AdapterItem.ItemType.WALLET -> (item.data as Wallet).let { wallet ->
                val balance = formatCurrencyInLocale(wallet.balance, wallet.offer.currency, context)
                // The recharge note shows only on a wallet the quote takes (no zone extra) when
                // the flag at index 2 is true. getOrNull treats a missing or shorter flag list as
                // false.
                val recharge = if (item.extra == null && walletFlags?.getOrNull(2) == true) " " + context.getString(R.string.wallet_recharge_required) else ""
                "${wallet.offer.name} $balance$recharge"
            }
        }
        val icon = when (item.type) {
            AdapterItem.ItemType.GOOGLEPAY -> R.drawable.ic_gpay
            AdapterItem.ItemType.PAYPAL -> R.drawable.ic_paypal
            AdapterItem.ItemType.CARD -> R.drawable.ic_creditcard
            AdapterItem.ItemType.WALLET -> R.drawable.ic_wallet
        }
        (holder.itemView as TextView).apply {
            // The selected row gets a trailing check mark instead of a separate view.
            this.text = if (isSelected(item)) "$text ✓" else text
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            // Clicks go out on the stream as the raw item, so subscribers must map it to a payment
            // method themselves.
            setOnClickListener { subject.onNext(item) }
        }
    }

    /**
     * Cards and wallets match by id. Google Pay and PayPal match when the selected method's type
     * has the same enum name as the row's type. With nothing selected, no row matches.
     */
    private fun isSelected(item: AdapterItem): Boolean = when (val method = selected) {
        is CardPaymentOption -> item.type == AdapterItem.ItemType.CARD && (item.data as Card).id == method.card.id
        is WalletOption -> item.type == AdapterItem.ItemType.WALLET && (item.data as Wallet).id == method.wallet.id
        else -> method?.type?.name == item.type.name
    }
}
