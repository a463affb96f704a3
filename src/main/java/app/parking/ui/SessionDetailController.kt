/*
 * Shows one parking session in a bottom sheet and lets the user act on it. The view model loads
 * the session and the user info, and every state emission goes through handleViewState. That
 * method fills the header, the details list, the action row and the per-transaction breakdown, and
 * it handles results for receipts, wallet checks, stopping, validation codes and email updates.
 * While the session is active, a one-second interval updates the countdown and rebinds the screen
 * once the session is no longer active. Actions from the row and from the dialogs call the view
 * model, and their responses return through the same observer.
 */
package app.parking.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import addtime.AddTimeController
import app.di.Injector
import app.extensions.addDisposable
import com.jakewharton.rxbinding2.view.clicks
import app.extensions.formatCountdown
import app.extensions.formatLogMessage
import app.extensions.isActive
import app.extensions.lineItemLabel
import app.extensions.populateSessionHeader
import logging.Log
import app.navigation.RouterNavigator
import wallet.Clock
import app.util.createItemAnimator
import app.ui.base.BaseBottomSheetFragment
import list.decoration.SpaceItemDecoration
import app.ui.email.EmailDialog
import app.ui.notification.NotificationConfig
import app.util.formatAmount
import app.util.formatTimeWithDay
import app.util.getCountry
import app.util.getLanguage
import app.util.isAlphanumeric
import app.util.isValidEmail
import app.validation.dialog.ValidationCodeDialog
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.Status
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.Transaction
import io.parking.core.data.user.UserSettings
import io.parking.core.data.wallet.hasErrors
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.details.DetailsView
import io.parking.core.ui.widgets.payment.PaymentSelector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.threeten.bp.ZoneId
import payment.CardPaymentOption
import payment.WalletOption

/**
 * Listens to the scroll view so it can animate toolbar elevation. Implements the exit, validation
 * and email listener interfaces so the add-time screen and the two dialogs can report back here.
 */
class SessionDetailController(args: Bundle) : BaseBottomSheetFragment(args),
    ViewTreeObserver.OnScrollChangedListener, AddTimeController.ExitListener,
    ValidationCodeDialog.ValidationListener, EmailDialog.Listener {
    companion object Factory {
        /**
         * The keys written here are read back in onViewCreated under the same names.
         */
        fun create(id: Long, fromActiveSessions: Boolean = false): SessionDetailController {
            // onViewCreated reads idKey to load the session. FROM_ACTIVE_SESSIONS is read on each
            // state emission in handleViewState with the same false default, so a missing key
            // behaves like the default argument.
            val args = Bundle().apply {
                putLong("idKey", id)
                putBoolean("FROM_ACTIVE_SESSIONS", fromActiveSessions)
            }
            return SessionDetailController(args)
        }
    }

    /**
     * Injector.inject fills the injected fields in onCreate. As lateinit properties, reading any
     * of them before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var navigator: RouterNavigator

    @Inject
    lateinit var smsStatusFormatter: SmsStatusFormatter

    @Inject
    lateinit var viewModel: SessionDetailViewModel

    /**
     * Assigned only in bindScrollListener, which runs when a session is populated. onDestroyView
     * checks isInitialized because the view can go away before any session arrives.
     */
    private lateinit var scrollView: NestedScrollView

    /**
     * Not the live scroll offset. It holds the offset recorded at the last elevation change, so
     * zero means the toolbar is flat and any other value means it is raised.
     */
    private var lastScrollY: Int = 0
    /**
     * Kept apart from compositeDisposable so a new countdown can dispose the previous one, and so
     * updateCountdown can stop ticking by itself.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * The stop-parking confirmation, kept so parkingStopResponse handling can reach its progress
     * bar and confirm button and then dismiss it.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Kept so sessionAddValidation results can toggle its loading state, show a code error or
     * dismiss it.
     */
    private var validationDialog: ValidationCodeDialog? = null
    /**
     * Kept so updateEmailRequest results can toggle its loading state, show an error or dismiss
     * it.
     */
    private var emailDialog: EmailDialog? = null

    override fun screenName() = "parking_transaction_detail"
    /**
     * Created once with the controller, so it outlives view rebinds. bindHistoryList checks
     * whether it is empty to subscribe to its clicks only once.
     */
    private val detailPickerAdapter = DetailPickerAdapter()

    /**
     * Appends one FEE row per line item to the caller's list, in order. The transaction type picks
     * the label: EARLY_EXIT uses the refunded template, INITIAL the original one, EXTENSION the
     * additional one, and null or any other type the plain label. populateSessionDetails passes
     * null for session fees, and populateTransactions passes each transaction's type. For example,
     * a line item labelled L in an EXTENSION transaction gets additional_line_item formatted with
     * L.
     */
    private fun addLineItems(
        lineItems: List<LineItem>,
        items: MutableList<DetailsView.Item>,
        lineItemCurrency: String,
        transactionType: Transaction.TransactionType?,
        context: Context
    ) {
        lineItems.forEach { lineItem ->
            val label = lineItemLabel(lineItem, context)
            val valueItem = DetailsView.AmountValue(lineItem.amount, lineItemCurrency)

            // resources is nullable here. When it is null, the safe call leaves the row's label
            // null instead of throwing.
            when (transactionType) {
                Transaction.TransactionType.EARLY_EXIT -> {
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.FEE, Pair(resources?.getString(R.string.refunded_line_item, label), valueItem)
                        )
                    )
                }
                Transaction.TransactionType.INITIAL -> {
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.FEE, Pair(resources?.getString(R.string.original_line_item, label), valueItem)
                        )
                    )
                }
                Transaction.TransactionType.EXTENSION -> {
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.FEE, Pair(resources?.getString(R.string.additional_line_item, label), valueItem)
                        )
                    )
                }
                else -> items.add(DetailsView.Item(DetailsView.Type.FEE, Pair(label, valueItem)))
            }
        }
    }

    /**
     * Builds a fresh confirmation dialog on each call. Confirm calls viewModel.stopSession, and
     * that request reports back as parkingStopResponse in handleViewState. There the dialog shows
     * a spinner, and on success both the dialog and this sheet close.
     */
    private fun showStopParkingConfirmation() {
        // Without a host activity nothing is shown and no analytics event is logged.
        val ctx = this.activity ?: return
        val builder = AlertDialog.Builder(ctx)
        val inflater = ctx.layoutInflater
        val parent = this.view as ViewGroup
        // The parent is given only for layout parameters. attachToRoot is false, so the content
        // goes into the dialog and not into the sheet's own view.
        val content = inflater.inflate(R.layout.view_stop_parking_confirmation, parent, false)
        builder.setView(content)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        val buttonConfirm = content.findViewById<Button>(R.id.buttonConfirm)
        val buttonCancel = content.findViewById<Button>(R.id.buttonCancel)
        // The confirm subscription is held in compositeDisposable so it ends with the screen. Each
        // call adds one subscription for that dialog's button.
        compositeDisposable.addDisposable(buttonConfirm.clicks().subscribe { viewModel.stopSession() })
        buttonCancel.setOnClickListener { onStopCancelled(dialog, ctx) }

        // Stored before show so the state handlers can find the dialog's progress bar and confirm
        // button while the request runs.
        this.alertDialog = dialog
        analytics.logEvent("parking_session_active_stop")
        this.alertDialog?.show()
    }

    /**
     * Cancelling sends no request. It only closes the dialog and tells the user the session keeps
     * running.
     */
    private fun onStopCancelled(dialog: AlertDialog, ctx: Activity) {
        dialog.dismiss()
        val infoMessage = ctx.resources.getString(R.string.session_not_stopped)
        showNotifications(NotificationConfig.info(infoMessage))
    }

    /**
     * Builds the action row. For an active session it offers up to three actions, each gated by a
     * zone setting, in the order add time, SMS alerts, stop parking. A null or inactive session
     * gets the single receipt action instead. For example, an active session whose zone enables
     * extensions and stopping but not SMS yields ADD_TIME then STOP_PARKING.
     */
    private fun buildActionItems(
        userSettings: UserSettings?,
        hasEmail: Boolean,
        session: Session?
    ): List<DetailPickerAdapter.Item> {
        val items =
            mutableListOf<DetailPickerAdapter.Item>()
        if (session != null && session.isActive()) {
            if (session.zone.settings.extensionsEnabled) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.ic_addtime, getString(R.string.add_time), "",
                        DetailPickerAdapter.Item.ItemType.ADD_TIME
                    )
                )
            }
            // The SMS subtitle is built from userSettings, so the item is left out until user info
            // loads. A later userInfo SUCCESS rebuilds the row.
            if (session.zone.settings.smsEnabled && userSettings != null) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.ic_sms_alert, getString(R.string.sms_alerts), smsStatusFormatter.getSmsStatusLabel(userSettings),
                        DetailPickerAdapter.Item.ItemType.SMS_ALERTS
                    )
                )
            }
            if (session.zone.settings.stopParkingEnabled) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.ic_parking_stop, getString(R.string.stop_parking),
                        "", DetailPickerAdapter.Item.ItemType.STOP_PARKING
                    )
                )
            }
        } else {
            // hasEmail decides whether this is the send-receipt action or the set-up action.
            items.add(buildReceiptAction(hasEmail))
        }

        return items.toList()
    }

    /**
     * With an email on file the action exports receipts; without one it opens the email setup
     * dialog. bindHistoryList sets the flag true only for a non-empty email.
     */
    private fun buildReceiptAction(emailIsSetup: Boolean): DetailPickerAdapter.Item {
        return if (emailIsSetup) {
            DetailPickerAdapter.Item(
                R.drawable.share, getString(R.string.email_receipt), "",
                DetailPickerAdapter.Item.ItemType.EXPORT_RECEIPTS
            )
        } else {
            DetailPickerAdapter.Item(
                R.drawable.email_settings, getString(R.string.setup_receipts), "",
                DetailPickerAdapter.Item.ItemType.SET_UP_RECEIPTS
            )
        }
    }

    /**
     * The dialog reports back through onEmailEntered and onEmailNotSent. The reference is kept for
     * updateEmailRequest handling.
     */
    private fun showSetUpReceiptsDialog() {
        activity?.let {
            emailDialog = EmailDialog(it, this)
            emailDialog?.show()
        }
    }

    /**
     * The dialog reports back through onConfirm and onCancel. The analytics event is logged even
     * when there is no activity to show the dialog on.
     */
    private fun showValidationDialog() {
        activity?.let {
            validationDialog = ValidationCodeDialog(it, this)
            validationDialog?.show()
        }

        analytics.logEvent("create_session_validation")
    }

    /**
     * Zone types "space" and "single" show the space number. Any other type shows the vehicle. A
     * missing space or space number is logged with the session and space ids, but a row is still
     * returned, with an empty value.
     */
    private fun buildLocationDetail(session: Session, res: Resources): DetailsView.Item {
        val zoneType = session.zone.type
        val isSpace = zoneType == "space" || zoneType == "single"
        var plateAndState: String? = null

        return if (isSpace) {
            if (session.space?.number.isNullOrEmpty() || session.space == null) {
                Log.e(
                    Throwable("Session detail controller empty space"),
                    formatLogMessage(
                        "Session detail values",
                        bundleOf(
                            "session_id" to session.id,
                            "space_id" to session.space?.id,
                            "space_number" to session.space?.number,
                            "space_zone_id" to session.space?.zoneId
                        )
                    )
                )
            }
            DetailsView.Item(
                DetailsView.Type.STRING, Pair(res.getString(R.string.space), session.space?.number ?: "")
            )
        } else {
            // A non-empty nickname gives "nickname - state plate", otherwise "state plate". A null
            // nickname makes isEmpty() == false evaluate to false, so it takes the second form.
            // String templates print null parts as the text "null". For example, nickname N, state
            // initials S and plate P give "N - S P".
            plateAndState = if (session.vehicle?.nickname?.isEmpty() == false) {
                val state = session.vehicle?.jurisdiction?.toFormattedStateInitials()
                val plateNumber = session.vehicle?.licensePlateNumber
                "${session.vehicle?.nickname} - $state $plateNumber"
            } else {
                val state = session.vehicle?.jurisdiction?.toFormattedStateInitials()
                val plateNumber = session.vehicle?.licensePlateNumber
                "$state $plateNumber"
            }
            DetailsView.Item(DetailsView.Type.STRING, Pair(res.getString(R.string.vehicle), plateAndState))
        }
    }

    /**
     * Maps an error type string from a failed validation to the message of the matching
     * QuoteErrorType. An unmatched string shows nothing more, leaving only the inline code error
     * already set on the dialog.
     */
    private fun onQuoteError(errorString: String) {
        when (errorString) {
            QuoteService.QuoteErrorType.INVALID_SESSION.errorType -> showError(QuoteService.QuoteErrorType.INVALID_SESSION.errorString)
            QuoteService.QuoteErrorType.INVALID_VEHICLE.errorType -> showError(QuoteService.QuoteErrorType.INVALID_VEHICLE.errorString)
            QuoteService.QuoteErrorType.BAD_REQUEST.errorType -> showError(QuoteService.QuoteErrorType.BAD_REQUEST.errorString)
            QuoteService.QuoteErrorType.ZONE_CLOSED.errorType -> showError(QuoteService.QuoteErrorType.ZONE_CLOSED.errorString)
            QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorType -> showError(QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorString)
            QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType -> showError(QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorType -> showError(QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorType -> showError(QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            QuoteService.QuoteErrorType.NOT_FOUND.errorType -> showError(QuoteService.QuoteErrorType.NOT_FOUND.errorString)
            QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorType -> showError(QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType -> showError(QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorType -> showError(QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorString)
            QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorType -> showError(QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorString)
        }
    }

    /**
     * Opens the receipt screen for the loaded session. It is reached from the SMS_ALERTS action
     * and does nothing while no session is loaded.
     */
    private fun openReceiptScreen() {
        val session = viewModel.state.value?.sessionDetails?.peekContent()?.data
        if (session != null) {
            navigator.openReceiptScreen(router, session.id)
        }
    }

    /**
     * Replays the view model's latest state straight into the observer. handleViewState then runs
     * again and rebuilds the header, action row and details from the session that state holds.
     */
    private fun refreshSession() {
        sessionObserver.onChanged(viewModel.state.value)
    }

    /**
     * Replaces the summary card with rows in a fixed order: title, session number, zone number,
     * zone name, location, start, end, fee lines and total. It then sets the payment method and
     * adds the per-transaction breakdown when there is more than one transaction.
     */
    private fun populateSessionDetails(view: View, session: Session, locationType: String) {
        val res = view.resources
        // The rows are cleared first so repeated state emissions do not stack duplicate rows.
        view.findViewById<DetailsView>(R.id.detailsView)
            .findViewById<LinearLayout>(R.id.topContainer)
            .removeAllViews()

        val items = mutableListOf(
            DetailsView.Item(
                DetailsView.Type.TITLE,
                res.getString(R.string.parking_session)
            ),
            DetailsView.Item(
                DetailsView.Type.STRING,
                Pair(res.getString(R.string.session_number), session.id.toString())
            ),
            DetailsView.Item(
                DetailsView.Type.STRING,
                Pair(
                    activity?.getString(R.string.location_type_number, locationType)
                        ?: activity?.getString(R.string.number),
                    session.zone.number,
                )
            ),
            DetailsView.Item(
                DetailsView.Type.STRING,
                Pair(
                    activity?.getString(R.string.location_type_name, locationType)
                        ?: activity?.getString(R.string.name),
                    session.zone.name,
                )
            ),
            buildLocationDetail(session, res),
            DetailsView.Item(
                DetailsView.Type.TIME,
                DetailsView.TimeValue(
                    res.getString(R.string.start),
                    session.startTime,
                    session.zone.timeZone
                )
            ),
            DetailsView.Item(
                DetailsView.Type.TIME,
                DetailsView.TimeValue(
                    res.getString(R.string.end),
                    session.endTime,
                    session.zone.timeZone
                )
            )
        )

        // Session-level fees are passed with a null type, so they use their plain labels.
        addLineItems(
            session.fees,
            items,
            session.currency,
            transactionType = null,
            view.context
        )

        // Total cost
        items.add(
            DetailsView.Item(
                DetailsView.Type.TOTAL,
                DetailsView.AmountValue(session.total, session.currency)
            )
        )

        view.findViewById<DetailsView>(R.id.detailsView).setDetailItems(items)

        // A card takes precedence over a wallet. With neither, the payment selector is hidden.
        if (session.card != null) {
            session.card?.let {
                val paymentMethod = CardPaymentOption(it)
                view.findViewById<PaymentSelector>(R.id.paymentSelector)
                    .setPaymentItem(paymentMethod)
            }
        } else if (session.wallet != null) {
            session.wallet?.let {
                val paymentMethod = WalletOption(it)
                view.findViewById<PaymentSelector>(R.id.paymentSelector)
                    .setPaymentItem(paymentMethod)
            }
        } else {
            view.findViewById<PaymentSelector>(R.id.paymentSelector).visibility = View.GONE
        }

        // The arrow is hidden in every case, so the selector reads as display-only on this screen.
        view.findViewById<PaymentSelector>(R.id.paymentSelector)
            .findViewById<ImageView>(R.id.paymentSelectArrow).visibility = View.GONE

        // The breakdown appears only with two or more transactions. A single transaction adds
        // nothing beyond the rows above.
        if ((session.transactions?.size ?: 0) > 1) {
            populateTransactions(session, view)
        }
    }

    /**
     * Reads the session and user from the current state and binds the horizontal action list with
     * items from buildActionItems. It runs from populateSession and again when user info loads.
     */
    private fun bindHistoryList() {
        val session = viewModel.state.value?.sessionDetails?.peekContent()?.data
        val user = viewModel.state.value?.userInfo?.peekContent()?.data
        val email = user?.email?.isNotEmpty() == true
        view?.let {
            val layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            with(it.findViewById<RecyclerView>(R.id.recycler_view)) {
                itemAnimator = createItemAnimator()
                itemAnimator?.addDuration = 300
                // The adapter is empty only before the first setItems, so clicks are subscribed
                // once even though this runs on every rebind. The handler reads the session at
                // click time instead of capturing the one in scope.
                if (detailPickerAdapter.isEmpty()) {
                    compositeDisposable.addDisposable(
                        detailPickerAdapter.itemClicks()
                            .subscribe { event -> onDetailItemSelected(viewModel.state.value?.sessionDetails?.peekContent()?.data, event) }
                    )
                }
                // RecyclerView keeps its decorations across binds. Adding one each time would
                // stack the spacing.
                if (itemDecorationCount == 0) {
                    val spacingInPixels = it.resources
                        ?.getDimension(R.dimen.history_list_item_space)?.toInt() ?: 0
                    val spaceDecoration = SpaceItemDecoration(spacingInPixels)
                    addItemDecoration(spaceDecoration)
                }
                adapter = detailPickerAdapter
                setLayoutManager(layoutManager)

                // The list is rebuilt from scratch on each call, so it reflects the latest session
                // activity and user settings.
                detailPickerAdapter.setItems(buildActionItems(user?.userSettings, email, session))
            }
        }
    }

    /**
     * Assumes every click event carries a DetailPickerAdapter.Item, as the cast requires.
     * SET_UP_RECEIPTS, EXPORT_RECEIPTS and STOP_PARKING open dialogs or start requests whose
     * outcomes return through handleViewState.
     */
    private fun onDetailItemSelected(session: Session?, event: DetailPickerAdapter.Event) {
        val type = (event.data as DetailPickerAdapter.Item).type
        when (type) {
            DetailPickerAdapter.Item.ItemType.SET_UP_RECEIPTS -> showSetUpReceiptsDialog()
            DetailPickerAdapter.Item.ItemType.EXPORT_RECEIPTS -> {
                analytics.logEvent("parking_session_receipt")
                viewModel.exportReceipts()
            }
            // When the session has a wallet, the wallet is checked first, and the state.wallet
            // result decides whether add time opens. When there is no wallet, the let yields null
            // and add time opens directly.
            DetailPickerAdapter.Item.ItemType.ADD_TIME -> {
                if (session != null) {
                    val sessionId = session.id
                    session.wallet?.let { viewModel.checkWallet(it.id) }
                        ?: navigator.openAddTime(router, sessionId, this)
                }
            }
            DetailPickerAdapter.Item.ItemType.SMS_ALERTS -> openReceiptScreen()
            DetailPickerAdapter.Item.ItemType.STOP_PARKING -> showStopParkingConfirmation()
            else -> Unit
        }
    }

    /**
     * Called by the add-time screen through ExitListener, and also when the wallet check fails
     * with a 4xx code. Either way it shows the extension failure message.
     */
    override fun exit() {
        resources?.let {
            showNotifications(NotificationConfig.error(it.getString(R.string.extension_failure_message)))
        }
    }

    /**
     * The layout holds both headers, the details card, transactions, the action list and the info
     * card. populateSession shows or hides parts of it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_history_detail, container, false)
    }

    /**
     * populateSession calls this on every emission. Removing before adding keeps exactly one
     * registration, so onScrollChanged fires once per scroll.
     */
    private fun bindScrollListener(view: View) {
        scrollView = view.findViewById(R.id.scroll_view)
        scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
        scrollView.viewTreeObserver.addOnScrollChangedListener(this)
    }

    /**
     * Adds one DetailsView per transaction, in list order, after clearing the old ones. EARLY_EXIT
     * shows a stop-parking title and only the adjusted end time. INITIAL shows an initial-stay
     * title with start and end. Any other type uses its enum name as the title, with start and
     * end. Each block then gets its line items, labelled according to the transaction type.
     */
    private fun populateTransactions(session: Session, view: View) {
        view.findViewById<LinearLayout>(R.id.transactions).removeAllViews()
        session.transactions?.forEach {
            val transactionView = DetailsView(view.context)
            val items = mutableListOf<DetailsView.Item>()
            when (it.type) {
                Transaction.TransactionType.EARLY_EXIT -> {
                    val resEnd = view.resources.getString(R.string.end)
                    val resStopParking = view.resources.getString(R.string.stop_parking)
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TITLE, resStopParking
                        )
                    )
                    val adjustedLineItem =
                        view.resources.getString(R.string.adjusted_line_item, resEnd)
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TIME,
                            DetailsView.TimeValue(adjustedLineItem, it.endTime, session.zone.timeZone)
                        )
                    )
                }
                Transaction.TransactionType.INITIAL -> {
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TITLE,
                            view.resources.getString(R.string.initial_stay)
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TIME,
                            DetailsView.TimeValue(
                                view.resources.getString(R.string.start),
                                it.startTime,
                                session.zone.timeZone
                            )
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TIME,
                            DetailsView.TimeValue(
                                view.resources.getString(R.string.end),
                                it.endTime,
                                session.zone.timeZone
                            )
                        )
                    )
                }
                else -> {
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TITLE,
                            it.type.name
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TIME,
                            DetailsView.TimeValue(
                                view.resources.getString(R.string.start),
                                it.startTime,
                                session.zone.timeZone
                            )
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            DetailsView.Type.TIME,
                            DetailsView.TimeValue(
                                view.resources.getString(R.string.end),
                                it.endTime,
                                session.zone.timeZone
                            )
                        )
                    )
                }
            }
            addLineItems(
                it.lineItems,
                items,
                session.currency,
                it.type,
                view.context
            )

            transactionView.setDetailItems(items)

            view.findViewById<LinearLayout>(R.id.transactions).addView(transactionView)
        }
    }

    /**
     * For an active session it hides the history header, starts the countdown and wires the
     * validation button. Otherwise it hides the live header, fills the history header and hides
     * the validation section. Both cases then bind the action row, the scroll listener, the
     * details and the zone info card.
     */
    private fun populateSession(session: Session, locationType: String, fromActiveSessions: Boolean) {
        view?.let {
            if (session.isActive()) {
                it.findViewById<View>(R.id.history_header).visibility = View.GONE
                startEndTimeCountdown(it, session)
                it.findViewById<AlphaButton>(R.id.buttonReviewValidationCode)
                    ?.setOnClickListener { showValidationDialog() }
            } else {
                it.findViewById<View>(R.id.selected_detail_header).visibility = View.GONE
                it.findViewById<View>(R.id.history_header).visibility = View.VISIBLE

                populateSessionHeader(
                    it,
                    session,
                    getLanguage(it.context),
                    getCountry(it.context),
                    locationType,
                    false,
                    null,
                    fromActiveSessions
                )

                it.findViewById<View>(R.id.ll_validation)?.visibility = View.GONE
            }

            bindHistoryList()
            bindScrollListener(it)
            populateSessionDetails(it, session, locationType)

            // The info card is hidden when the zone has no info text. Otherwise only its body text
            // is set.
            if (session.zone.info.isNullOrEmpty()) {
                it.findViewById<View>(R.id.info_card).visibility = View.GONE
            } else {
                it.findViewById<TextView>(R.id.info_card_body).text = session.zone.info
            }
        }
    }

    /**
     * Needs the application context and returns without a countdown when there is none. The end
     * time is shown in the zone's time zone. The interval's first tick comes at zero delay, so the
     * countdown appears at once and then updates each second on the main thread.
     */
    private fun startEndTimeCountdown(view: View, session: Session) {
        val context = applicationContext ?: return
        view.findViewById<TextView>(R.id.selected_detail_header_end_time_text_view)
            .text = formatTimeWithDay(
            session.endTime,
            context,
            ZoneId.of(session.zone.timeZone)
        )

        view.findViewById<TextView>(R.id.selected_detail_header_end_time_text_view)
            .setTextColor(ContextCompat.getColor(view.context, R.color.textColor))

        view.findViewById<TextView>(R.id.selected_detail_header_end_time_count_down)
            .setTextColor(ContextCompat.getColor(view.context, R.color.textColor))

        // Every emission for an active session rebinds through here, so the old timer is disposed
        // first. For example, three emissions still leave one running interval.
        countdownDisposable?.dispose()
        countdownDisposable = Observable.interval(
            0, 1,
            TimeUnit.SECONDS
        )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateCountdown(session, view, context) }, ::onCountdownError)
        // Also registered with compositeDisposable so the timer stops when the screen's
        // disposables are cleared.
        compositeDisposable.addDisposable(countdownDisposable)
    }

    /**
     * Runs on each tick with the session captured when the countdown started. The countdown text
     * is still written on the tick that stops the timer.
     */
    private fun updateCountdown(session: Session, view: View, ctx: Context) {
        // Once the session is over, stop ticking and rebind the current state
        if (!session.isActive()) {
            countdownDisposable?.dispose()
            refreshSession()
        }

        view.findViewById<TextView>(R.id
            .selected_detail_header_end_time_count_down)
            .text = Clock.now().formatCountdown(ctx, session.endTime)
    }

    /**
     * Errors are only logged. The interval ends after an error, so the countdown stops updating.
     */
    private fun onCountdownError(e: Throwable) {
        Log.d(e)
    }

    /**
     * Created once per controller, so reObserve and refreshSession use the same observer instance.
     */
    private val sessionObserver = Observer<AppStore.AppState?> { handleViewState(it) }

    /**
     * The session part runs on every emission because it uses peekContent. Each later section acts
     * only when consume() returns a resource for it.
     */
    private fun handleViewState(state: AppStore.AppState?) {
        val session = state?.sessionDetails?.peekContent()?.data
        val fromActiveSessions = args.getBoolean("FROM_ACTIVE_SESSIONS", false)
        if (session != null) {
            populateSession(session, viewModel.getZoneLabel(activity!!), fromActiveSessions)
        }

        // Result of exportReceipts: success confirms that the email was sent, and an error shows
        // the generic server error.
        state?.receiptRequest?.consume()?.let {
            when (it.status) {
                Status.LOADING -> Unit
                Status.ERROR -> handleServerError()
                Status.SUCCESS -> resources?.getString(R.string.email_sent)?.let { message ->
                    showNotifications(NotificationConfig.info(message))
                }
            }
        }

        // Result of the wallet check started by ADD_TIME. It acts only when both a session id and
        // a resource are present. A 4xx error code, such as 404, goes to exit(); any other code,
        // such as 500, shows the server error. Success with wallet errors shows the invalid-wallet
        // message; otherwise the event is logged and add time opens.
        state?.wallet?.let {
            // Add time opens for the session id, exactly as the ADD_TIME action passes session.id.
            val sessionId = state.sessionDetails?.peekContent()?.data?.id
            val walletResource = it.consume()
            if (sessionId != null && walletResource != null) {
                when (walletResource.status) {
                    Status.LOADING -> Unit
                    Status.ERROR -> {
                        // An ERROR resource without an error object shows nothing.
                        walletResource.error?.let { error ->
                            if (error.code in 400..499) {
                                exit()
                            } else {
                                handleServerError()
                            }
                        }
                    }

                    Status.SUCCESS -> {
                        val wallet = walletResource.data
                        if (wallet != null && wallet.hasErrors) {
                            val infoMessage =
                                resources?.getString(R.string.invalid_wallet_extension).orEmpty()
                            showNotifications(NotificationConfig.error(infoMessage))
                        } else {
                            analytics.logEvent("parking_session_active_details_extend")
                            navigator.openAddTime(router, sessionId, this)
                        }
                    }
                }
            }
        }

        // Result of stopSession. While loading, the spinner replaces the confirm button so it
        // cannot be pressed again. An error closes the dialog and shows the server error. Success
        // shows a refund or cancel message, then closes both the dialog and this sheet.
        state?.parkingStopResponse?.consume()?.let {
            when (it.status) {
                Status.LOADING -> {
                    alertDialog?.findViewById<ProgressBar>(R.id.progressBar)?.apply {
                        visibility = View.VISIBLE
                    }
                    alertDialog?.findViewById<Button>(R.id.buttonConfirm)?.apply {
                        visibility = View.INVISIBLE
                    }
                }
                Status.ERROR -> {
                    alertDialog?.dismiss()
                    handleServerError()
                }
                Status.SUCCESS -> {
                    analytics.logEvent("parking_session_active_stop_confirm")
                    var handled = false
                    // The refund is the total of the last EARLY_EXIT transaction with its sign
                    // flipped, or 0 when there is none. For example, a total of -2.5 is formatted
                    // as 2.5. handled becomes true only when the response has a session and both
                    // contexts exist.
                    with(it.data) {
                        this?.session?.let { parkingSession ->
                            applicationContext?.let { context ->
                                val refund = parkingSession.transactions
                                    ?.lastOrNull { it.type == Transaction.TransactionType.EARLY_EXIT }?.total
                                val refundAmount =
                                    formatAmount(
                                        refund?.let { -it } ?: 0f, parkingSession.currency, context
                                    )

                                activity?.let { hostActivity ->
                                    // A toast outlives this screen, which closes below.
                                    Toast.makeText(
                                        context, hostActivity.resources.getString(R.string.successful_stop, refundAmount),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    handled = true
                                }
                            }
                        }
                    }
                    // When no refund message was shown, a response marked canceled gets the cancel
                    // toast. Any other non-null response shows the server error, and a null
                    // response shows nothing.
                    if (!handled) {
                        it.data?.let { stopResponse ->
                            if (stopResponse.canceled == true) {
                                activity?.let { hostActivity ->
                                    Toast.makeText(
                                        hostActivity.applicationContext,
                                        hostActivity.resources.getString(R.string.successful_cancel), Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                handleServerError()
                            }
                        }
                    }
                    // Both close on every success path, whichever message was shown.
                    alertDialog?.dismiss()
                    dismiss()
                }
            }
        }

        // Result of validateCode. An error clears loading, shows the inline code error and then
        // the message for the error type. Success reads the entered code for the message before
        // the dialog is dismissed.
        state?.sessionAddValidation?.consume()?.let {
            when (it.status) {
                Status.LOADING -> validationDialog?.setLoading(true)
                Status.ERROR -> {
                    validationDialog?.setLoading(false)
                    validationDialog?.showCodeError(getString(R.string.error_invalid_validation_code))
                    it.message?.let { errorType -> onQuoteError(errorType) }
                }
                Status.SUCCESS -> {
                    showNotifications(
                        NotificationConfig.info(
                            activity?.resources?.getString(R.string.code_is_valid, validationDialog?.code ?: "").orEmpty()
                        )
                    )
                    validationDialog?.dismiss()
                }
            }
        }

        // Loaded user info changes the action row, through the SMS subtitle and the receipt
        // choice, so a successful load rebuilds it.
        state?.userInfo?.consume()?.let {
            when (it.status) {
                Status.LOADING -> Unit
                Status.ERROR -> handleServerError()
                Status.SUCCESS -> {
                    bindHistoryList()
                }
            }
        }

        // Result of submitEmail. 4xx errors stay inside the dialog, while other codes, including a
        // null code, which is not in the range, show the server error. Loading is cleared only
        // after the error is handled.
        state?.updateEmailRequest?.consume()?.let {
            when (it.status) {
                Status.LOADING -> emailDialog?.setLoading(true)
                Status.ERROR -> {
                    val errorCode = it.error?.code
                    if (errorCode in 400..499) {
                        emailDialog?.showError(getString(R.string.error_email_saving_failed))
                    } else {
                        handleServerError()
                    }
                    emailDialog?.setLoading(false)
                }
                Status.SUCCESS -> {
                    resources?.getString(R.string.email_updated)?.let { message ->
                        showNotifications(NotificationConfig.info(message))
                    }
                    emailDialog?.dismiss()
                }
            }
        }
    }

    /**
     * The user closed the email dialog without sending, so only an info notification is shown.
     */
    override fun onEmailNotSent() {
        resources?.getString(R.string.email_not_sent)?.let { showNotifications(NotificationConfig.info(it)) }
    }

    /**
     * Bundle.getLong returns 0 when idKey is absent. Initialization, loading and refresh all need
     * the host activity; without it nothing loads and no state arrives.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val sessionId = args.getLong("idKey")

        activity?.let {
            viewModel.initialize(it)
            viewModel.loadSession(sessionId)
            viewModel.refresh()
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar = toolbar, closeButton = true)
    }

    /**
     * Only a non-null code that passes isAlphanumeric reaches the view model. Any other input
     * shows the inline error without a request.
     */
    override fun onConfirm(code: String?) {
        if (code != null && isAlphanumeric(code)) {
            viewModel.validateCode(code)
        } else {
            validationDialog?.showCodeError(activity?.resources?.getString(R.string.error_invalid_validation_code))
        }
    }

    /**
     * Cancelling validation sends no request and only tells the user that no code was validated.
     */
    override fun onCancel() {
        activity?.let {
            showNotifications(NotificationConfig.info(it.resources.getString(R.string.no_code_validated)))
        }
    }

    /**
     * Only a non-null address that passes isValidEmail is submitted. Any other input shows the
     * inline error and keeps the dialog open.
     */
    override fun onEmailEntered(email: String?) {
        if (email != null && isValidEmail(email)) {
            viewModel.submitEmail(email)
        } else {
            emailDialog?.showError(getString(R.string.error_invalid_email_address))
        }
    }

    /**
     * Injection must come before reObserve because viewModel is lateinit and unset until
     * Injector.inject runs.
     */
    override fun onCreate() {
        super.onCreate()
        Injector.inject(this)
        viewModel.state.reObserve(this, sessionObserver)
    }

    /**
     * Unregisters so the view tree observer no longer calls onScrollChanged on this controller
     * after its view is gone.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        if (::scrollView.isInitialized) {
            scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
        }
    }

    /**
     * Leaving the top raises toolbar elevation from 0 to 6 over 100 ms; returning to the top
     * lowers it back to 0. Scrolls in between do nothing because lastScrollY keeps the first
     * non-zero offset. For example, scrolling 0 to 40 to 120 animates once at 40 and stores 40.
     * Nothing happens at 120, and going back to 0 animates down and stores 0.
     */
    override fun onScrollChanged() {
        val y = scrollView.scrollY
        if (lastScrollY == 0) {
            if (y > 0) {
                val animation = ObjectAnimator.ofFloat(
                    view?.findViewById<Toolbar>(R.id.toolbar),
                    "elevation",
                    lastScrollY.toFloat(),
                    6f
                )
                animation.duration = 100
                animation.start()
                lastScrollY = y
            }
        } else {
            if (scrollView.scrollY == 0) {
                val animation = ObjectAnimator.ofFloat(
                    view?.findViewById<Toolbar>(R.id.toolbar),
                    "elevation",
                    6f,
                    scrollView.scrollY.toFloat()
                )
                animation.duration = 100
                animation.start()
                lastScrollY = y
            }
        }
    }
}
