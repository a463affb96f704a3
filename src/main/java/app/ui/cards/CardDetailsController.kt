/*
 * Shows one payment card in a bottom sheet, in one of two modes chosen by the "cardId" argument.
 * With no id, save first fetches and stores a PCI token, then adds the card through CardViewModel,
 * publishes it as the selected card and payment method in the activity's
 * SelectedPaymentSharedViewModel, and closes. With an id, the number field is hidden, the card's
 * label is observed, save updates expiry, CVV and postal code, and delete removes the card. Add,
 * update and delete results all pass through observeCard, which drives the shared
 * viewModel.loading flag that the save button follows.
 */
package app.ui.cards

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.payment.confirm.SelectedPaymentSharedViewModel
import app.ui.base.BaseBottomSheetFragment
import app.ui.notification.NotificationConfig
import card.CardFormatter
import card.expiry.ExpiryDateFormatWatcher
import card.expiry.MonthRangeFilter
import card.expiry.PaddedSpan
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.user.UserRepository
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject
import kotlinx.coroutines.launch
import payment.CardPaymentOption

/**
 * A card. Without a card id, the add form: the card is added through the PCI vault, becomes the
 * selected payment and the screen closes. With one (an expired card), the card with update and
 * delete.
 */
class CardDetailsController(args: Bundle?) : BaseBottomSheetFragment(args) {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var viewModel: CardViewModel

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var pciTokenRepository: PCITokenRepository

    /**
     * Read from the arguments on each access; newInstance stores it with putSerializable, and its
     * absence (null) selects add mode.
     */
    private val cardId get() = args.getSerializable("cardId") as Long?

    override fun screenName() = "card_details"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.view_card_details, container, false)

    override fun onViewCreated(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.card_details_title)
        setupToolbar(toolbar)
        // Only spans are added for the gaps, so the digits themselves stay unspaced.
        view.findViewById<EditText>(R.id.cardNumberEditText).addTextChangedListener(CardNumberGroups())
        view.findViewById<EditText>(R.id.expiryEditText).apply {
            addTextChangedListener(ExpiryDateFormatWatcher())
            // Five characters is the length of "MM/YY".
            filters = arrayOf(MonthRangeFilter(), InputFilter.LengthFilter(5))
        }
        // Registered before the mode split so the save button shows progress in both modes.
        viewModel.loading.observe(this) { view.findViewById<LoadingButton>(R.id.saveButton).setLoading(it) }
        val save = view.findViewById<LoadingButton>(R.id.saveButton)
        val id = cardId
        if (id == null) {
            save.button?.setOnClickListener { addCard(view) }
            // Add mode ends here: no delete button, hidden field or card label.
            return
        }
        // The update call takes no card number, so the field is hidden rather than left editable.
        view.findViewById<View>(R.id.cardNumberEditText).visibility = View.GONE
        view.findViewById<LoadingButton>(R.id.deleteButton).visibility = View.VISIBLE
        save.setButtonText(getString(R.string.update_card))
        viewModel.setCardId(id)
        viewModel.card.observe(this) { resource ->
            resource.data?.let { view.findViewById<TextView>(R.id.cardText).text = CardFormatter.longLabel(it, view.context) }
        }
        save.button?.setOnClickListener {
            val (month, year) = expiry(view)
            // A CVV that doesn't parse is sent as null, and an empty postal code as null.
            observeCard(viewModel.updateCard(month, year, text(view, R.id.cvvEditText).toIntOrNull(), text(view, R.id.postalCodeEditText).ifEmpty { null }, null)) { dismiss() }
        }
        view.findViewById<LoadingButton>(R.id.deleteButton).button?.setOnClickListener {
            // Deletes the id captured at setup, not one re-read from the arguments.
            observeCard(viewModel.deleteCard(id)) { dismiss() }
        }
    }

    /** Fetches and keeps the PCI token first, which the vault's add call is made under. */
    private fun addCard(view: View) {
        // Set before the token fetch so the button spins through both the token call and the add.
        viewModel.loading.value = true
        lifecycleScope.launch {
            val tokens = userRepository.getPCITokenAsync().data
            // Without a token, or when it can't be stored, the add is never attempted and loading
            // is cleared here.
            if (tokens == null || !pciTokenRepository.save(tokens)) {
                viewModel.loading.value = false
                showError(R.string.error_network)
                return@launch
            }
            // The fields are read after the token call returns, so edits made while it ran are
            // included.
            val (month, year) = expiry(view)
            val number = text(view, R.id.cardNumberEditText)
            observeCard(viewModel.addCard(number, text(view, R.id.cvvEditText).toIntOrNull(), month, year, text(view, R.id.postalCodeEditText).ifEmpty { null }, null)) { added ->
                val card = added ?: return@observeCard
                // Scoped to the activity so the screen underneath sees the same selection after
                // this sheet closes.
                val shared = ViewModelProvider(activity as FragmentActivity, viewModelFactory).get(SelectedPaymentSharedViewModel::class.java)
                shared.setSelectedCard(card)
                shared.setSelectedMethod(CardPaymentOption(card))
                // Only reached when the success carried a card; a success without data leaves the
                // sheet open.
                dismiss()
            }
        }
    }

    /**
     * Success hands the data to done without clearing loading, since done normally closes the
     * sheet; errors clear loading and show the server's message.
     */
    private fun observeCard(result: LiveData<Resource<Card>>, done: (Card?) -> Unit) {
        result.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> done(resource.data)
                Status.ERROR -> {
                    viewModel.loading.value = false
                    // Falls back to error_server when the resource has no message.
                    showNotifications(NotificationConfig.error(resource.message ?: getString(R.string.error_server)))
                }
                Status.LOADING -> viewModel.loading.value = true
            }
        }
    }

    /**
     * Strips every space, so "4111 1111" is read as "41111111".
     */
    private fun text(view: View, id: Int) = view.findViewById<EditText>(id).text.toString().replace(" ", "")

    /** "MM/YY" as month and two-digit year; what doesn't read as a number is sent as 0. */
    private fun expiry(view: View): Pair<Int, Int> =
        text(view, R.id.expiryEditText).split("/").let { (it.getOrNull(0)?.toIntOrNull() ?: 0) to (it.getOrNull(1)?.toIntOrNull() ?: 0) }

    /** Leaves a gap after each group of four digits of the card number. */
    private class CardNumberGroups : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            editable.getSpans(0, editable.length, PaddedSpan::class.java).forEach { editable.removeSpan(it) }
            // Spans sit on indexes 3, 7, 11, never the last character: 16 digits get gaps after
            // the 4th, 8th and 12th, and with exactly 8 digits only index 3 is marked, so a gap
            // appears only once another digit follows. Old spans are removed first so edits don't
            // leave stale gaps.
            for (i in 3 until editable.length - 1 step 4) editable.setSpan(PaddedSpan(16), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        /**
         * Only cardId is read in this class; the other arguments are stored alongside it.
         */
        fun newInstance(quoteId: Long?, fromPurchaseWallet: Boolean, fromCardList: Boolean, cardId: Long? = null, isPurchaseWallet: Boolean = false): CardDetailsController =
            CardDetailsController(Bundle().apply {
                putSerializable("quoteId", quoteId)
                putBoolean("fromPurchaseWallet", fromPurchaseWallet)
                putBoolean("fromCardList", fromCardList)
                putSerializable("cardId", cardId)
                putBoolean("isPurchaseWallet", isPurchaseWallet)
            })
    }
}
