/*
 * Runs the create-session sheet as a state machine driven by CreateSessionViewModel: handleState
 * reads each emitted ViewState's screen and either starts a fetch step once (guarded by the
 * state's fetched flags) or hands the scene to a handler object, then refreshes the space layout
 * and shows and dismisses any error. The zone, space and vehicle picker listeners and the text
 * watcher pass user input back to the view model through submit calls, and each of these leads to
 * a new state. Payment outcomes come from the shared ConfirmPaymentViewModel and are acted on only
 * after CARD_FETCHED has tagged its screen as CREATE_SESSION_SCREEN. onCreate must run first: it
 * resolves the activity-scoped VehicleSharedViewModel and attaches all three observers.
 */
package app.createsession

import android.Manifest
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bluelinelabs.conductor.Controller.RetainViewMode
import com.bluelinelabs.conductor.Router
import com.passportparking.mobile.asburypark.R
import app.navigation.RouterNavigator
import app.payment.confirm.ConfirmPaymentViewModel
import app.lorlavo.EnterSpaceHandler
import app.lorlavo.EnterVehicleHandler
import app.lorlavo.EnterZoneHandler
import app.lorlavo.FetchQuoteHandler
import app.lorlavo.MultiZoneOptionHandler
import app.lorlavo.QuoteReceivedHandler
import app.lorlavo.displayZoneState
import app.lorlavo.handleZoneState
import app.lorlavo.setDurationEntryVisibility
import app.lorlavo.showEnterRateState
import app.lorlavo.showRateRefresh
import app.session.ui.createSession
import app.ui.base.BaseBottomSheetFragment
import app.util.openUrl
import zones.ZonePickerAdapter
import permissions.PermissionRequester
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.space.Space
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import javax.inject.Inject
import vehicles.VehicleSharedViewModel
import app.preferences.Preferences
import app.analytics.AnalyticsTracker
import parking.duration.DurationSelectionFragment
import app.extensions.addDisposable
import picker.PickerEvents
import pickers.ZoneSearchView
import wallet.WalletAccent
import permissions.LocationPermissionChecker
import logging.Log
import zone.showNotifications

/**
 * The args Bundle, normally built by newInstance, is passed unchanged to BaseBottomSheetFragment.
 */
class CreateSessionController(args: Bundle) : BaseBottomSheetFragment(args) {

    /**
     * Returned by the screenName() override.
     */
    private val screenName = "create_session"

    /**
     * No member of this class assigns these four views, and every use goes through ?., so calls on
     * an unset view are skipped.
     */
    var zoneTextView: TextView? = null
    var zoneSearch: ZoneSearchView? = null
    var subtitleView: TextView? = null
    var errorView: TextView? = null

    var childRouter: Router? = null
    var pendingChange: Boolean = false
    var sessionId: Long? = null

    /**
     * The duration (minutes) picked on the rate scene; the quote is asked for it.
     */
    var selectedDuration: Long = 0L

    /**
     * Injected; its stateLiveData feeds handleState, and its submit and request methods move the
     * flow to its next screen.
     */
    @Inject
    lateinit var viewModel: CreateSessionViewModel

    /**
     * Shared with the payment confirmation flow: screen records which screen owns the pending
     * result, and resultLiveData carries the outcome.
     */
    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    /**
     * Not injected. onCreate sets it from the activity's ViewModelProvider, so reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var vehicleSharedViewModel: VehicleSharedViewModel

    @Inject
    lateinit var mainNavigationEventHandler: RouterNavigator

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var lorlaVoV3Fragment: DurationSelectionFragment


    init {
        // RETAIN_DETACH keeps the view when the controller is detached instead of releasing it, so
        // picker contents and typed text remain when another screen is pushed on top.
        retainViewMode = RetainViewMode.RETAIN_DETACH
    }

    companion object {
        /**
         * selectedZone may be null, and putString then stores null under its key.
         */
        fun newInstance(
            showMenu: Boolean,
            selectedZone: String?
        ): CreateSessionController {
            return CreateSessionController(
                Bundle()
                    .apply {
                        putBoolean("showMenu", showMenu)
                        putString("SELECTED_ZONE_FROM_FIND_PARKING", selectedZone)
                    }

            )
        }
    }

    /**
     * The level passed to showNotifications: WARNING for space notices, ERROR for required
     * zone-closed notices, and DEFAULT for zone availability notices shown during the fetch steps.
     */
    enum class NoticeLevel {
        DEFAULT,
        WARNING,
        ERROR
    }

    val spacePickerListener =
        object : PickerEvents.AmountPickerListener<Space> {
            override fun onEmpty() {
                val picker =
                    view?.findViewById<SpacePicker>(R.id.spacePicker)
                // An empty list caused by a search filter keeps the current selection; only a
                // truly empty, unfiltered picker clears it. A zone with no spaces listed has none
                // to clear: its space is typed.
                if (picker?.hasFilter != true && viewModel.stateLiveData.value?.selectedSpace != null) {
                    viewModel.clearSelectedSpace()
                }
            }

            // Shows the space number, submits the space, and then sets the search query with
            // exactMatch true so the search shows the picked number and not a partial filter.
            override fun onItemSelected(item: Space) {

                zoneTextView?.text = item.number

                // The event is logged only when the selected zone has a number. The number itself
                // is not sent.
                viewModel.stateLiveData.value?.selectedZone?.number?.let {
                    analytics.logEvent("create_session_space_pill")
                }

                viewModel.submitSpace(item)

                setSearchText(item.number, true)
            }
        }

    val vehiclePickerListener =
        object : VehiclePicker.VehiclePickerListener {

            override fun onEmpty() {

            }

            override fun onAddRequested() {
                analytics.logEvent("create_session_add_vehicle")

                // stateLiveData must already hold a value when the picker is used. Without a zone
                // or a zone location, the add-vehicle screen opens with no location.
                val zone = viewModel.stateLiveData.value!!.selectedZone
                val location = zone?.location

                if (zone == null || location == null) {
                    mainNavigationEventHandler.openAddVehicle(router)
                } else {
                    mainNavigationEventHandler.openAddVehicle(router, location)
                }
            }

            // Goes through the same EnterVehicleHandler.selectVehicle call that onCreate uses for
            // a newly added vehicle, so both paths select the vehicle the same way.
            override fun onItemSelected(item: VehiclePicker.VehicleWrapper) {
                analytics.logEvent("create_session_select_vehicle_pill")
                EnterVehicleHandler.selectVehicle(this@CreateSessionController, item.vehicle)
            }
        }

    val zonePickerListener =
        object : ZonePicker.ZonePickerListener {
            // Returns early when detached or when location permission is already held. In either
            // case setMultiZoneEnabled is not called from here.
            override fun onLocationRequested() {
                val activity = activity
                val context = applicationContext
                if (activity == null || context == null) { return }

                if (LocationPermissionChecker.hasLocationPermission(context)) { return }

                analytics.logEvent("location_prompt")

                val permissionRequester = PermissionRequester(activity)
                val requiredPermissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )

                // Collect the grant results and report once the last permission has answered
                var granted = false
                // The subscription goes into compositeDisposable and is disposed with it.
                compositeDisposable.addDisposable(
                    permissionRequester
                        .request(*requiredPermissions)
                        .subscribe { permission ->
                            granted = permission.granted or granted
                            if (permission.name == requiredPermissions.last()) {
                                viewModel.setMultiZoneEnabled(granted)
                            }
                        }
                )
            }
            override fun onEmpty() {

            }
            // Nearby and recent items carry a zone. TYPE_NO_NEARBY carries only typed text. All
            // other item types are ignored.
            override fun onItemSelected(item: ZonePickerAdapter.Item) {
                when (item.type) {
                    ZonePickerAdapter.Type.TYPE_NEARBY, ZonePickerAdapter.Type.TYPE_RECENT -> {
                        zoneTextView?.text = item.zone?.number

                        zoneSearch?.setQuery(item.zone?.number ?: "", true)
                        analytics.logEvent("create_session_zone_pill")

                        item.zone?.let { zone ->
                            if (viewModel.stateLiveData.value?.fetchedUserPickedZone == true) {
                                return@let
                            }

                            viewModel.submitZoneId(zone.id)
                        }
                    }
                    ZonePickerAdapter.Type.TYPE_NO_NEARBY -> {
                        val text = item.text
                        // An empty typed entry shows the zone-not-found message instead of asking
                        // the view model to look up a blank number.
                        if (text.isEmpty()) {
                            showZoneError(R.string.error_zone_does_not_exist)
                        } else {
                            viewModel.submitZoneNumber(item.text)
                        }
                    }
                    else -> {}
                }
            }

            // A null item clears the title. Types other than nearby and recent use the view
            // model's start-session text, which needs the activity to be attached.
            override fun onItemBound(item: ZonePickerAdapter.Item?) {
                view
                    ?.findViewById<ZonePicker>(R.id.zonePicker)
                    ?.setTitle(
                        when (item?.type) {
                            null -> ""
                            ZonePickerAdapter.Type.TYPE_NEARBY -> resources?.getString(R.string.nearby)
                            ZonePickerAdapter.Type.TYPE_RECENT -> resources?.getString(R.string.recent)
                            else -> viewModel.getStartSessionText(
                                activity!!
                            )
                        }
                    )
            }
        }

    /**
     * Created on first access. Each keystroke copies the text into the search view and the zone
     * picker's entry, then clears any zone error styling left by showZoneError.
     */
    val textWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                zoneSearch?.setQuery(s.toString())
                view?.findViewById<ZonePicker>(R.id.zonePicker)?.setZoneEntryText(s.toString())
                clearErrorState()
            }
        }
    }

    /**
     * Kept as fields so that onCreate passes these fixed instances to observe.
     */
    private val viewStateObserver = Observer<CreateSessionViewModel.ViewState> { handleState(it) }

    private val confirmPaymentObserver: Observer<ConfirmPaymentViewModel.Result?> = Observer {
        onConfirmPaymentResult(it)
    }

    /**
     * Opens the space policy first, if the space has one, and then shows the space's availability
     * notifications as warnings only when the list is not empty.
     */
    private fun showSpaceNotifications(selectedSpace: Space, state: CreateSessionViewModel.ViewState, view: View) {
        showSpacePolicy(selectedSpace)
        state.spaceAvailability?.notifications?.let { notifications ->
            if (notifications.isNotEmpty()) {
                showNotifications(
                    notifications,
                    NoticeLevel.WARNING
                )
            }
        }
    }

    /**
     * Compares the string with each QuoteErrorType's errorType in order and shows the first
     * match's errorString. For example, ZONE_CLOSED.errorType shows ZONE_CLOSED.errorString. A
     * string that matches no entry shows nothing.
     */
    private fun showQuoteError(errorType: String) {
        when {
            errorType == QuoteService.QuoteErrorType.INVALID_SESSION.errorType ->
                showError(QuoteService.QuoteErrorType.INVALID_SESSION.errorString)
            errorType == QuoteService.QuoteErrorType.INVALID_VEHICLE.errorType ->
                showError(QuoteService.QuoteErrorType.INVALID_VEHICLE.errorString)
            errorType == QuoteService.QuoteErrorType.BAD_REQUEST.errorType ->
                showError(QuoteService.QuoteErrorType.BAD_REQUEST.errorString)
            errorType == QuoteService.QuoteErrorType.ZONE_CLOSED.errorType ->
                showError(QuoteService.QuoteErrorType.ZONE_CLOSED.errorString)
            errorType == QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorType ->
                showError(QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorString)
            errorType == QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType ->
                showError(QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            errorType == QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorType ->
                showError(QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            errorType == QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorType ->
                showError(QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            errorType == QuoteService.QuoteErrorType.NOT_FOUND.errorType ->
                showError(QuoteService.QuoteErrorType.NOT_FOUND.errorString)
            errorType == QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorType ->
                showError(QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            errorType == QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType ->
                showError(QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            errorType == QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorType ->
                showError(QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorString)
            errorType == QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorType ->
                showError(QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorString)
        }
    }


    /**
     * Called at the end of every handleState. NONE does nothing; for any other error, dismissError
     * runs after the branch, including errors that the when passes over.
     */
    private fun handleStateError(state: CreateSessionViewModel.ViewState) {
        if (state.error != CreateSessionViewModel.ViewState.ErrorType.NONE) {

            when (state.error) {
                // Only notifications marked required are shown, at ERROR level, and then the
                // inline friendly message is shown under the zone entry.
                CreateSessionViewModel.ViewState.ErrorType.ZONE_IS_CLOSED -> {
                    state.zoneAvailability
                        ?.notifications
                        ?.filter { it.required }
                        ?.let { errors ->
                            showNotifications(
                                errors,
                                NoticeLevel.ERROR
                            )
                        }

                    showZoneError(R.string.error_zone_closed_friendly_message)

                }

                CreateSessionViewModel.ViewState.ErrorType.ZONE_NOT_FOUND -> {
                    showZoneError(R.string.error_zone_does_not_exist)

                }

                CreateSessionViewModel.ViewState.ErrorType.SPACE_NOT_FOUND -> {
                    showZoneError(R.string.error_space_does_not_exist)
                }

                CreateSessionViewModel.ViewState.ErrorType.SPACE_CLOSED -> {
                    showError(R.string.error_space_closed)
                }

                // Shows the error and then finishes the activity, which closes the whole flow.
                CreateSessionViewModel.ViewState.ErrorType.SINGLE_ZONE_NOT_FOUND -> {
                    showError(R.string.error_zone_not_found)
                    activity?.finish()
                }

                CreateSessionViewModel.ViewState.ErrorType.FETCH_RATES_FAILED -> {
                    setDurationEntryVisibility(View.INVISIBLE, View.VISIBLE, View.GONE)
                    showError(R.string.error_rates)

                    // When the failure was not a server error, the zone text and search query are
                    // emptied. On a server error they stay as entered.
                    if (!state.serverErrorFetchingRates) {
                        zoneTextView?.text = ""
                        setSearchText("")
                    }

                }

                // errorMessage holds the quote error type string. When it is null, nothing is
                // shown.
                CreateSessionViewModel.ViewState.ErrorType.FETCH_QUOTE_FAILED -> {
                    state.errorMessage?.let { showQuoteError(it) }
                }

                else -> {}
            }

            viewModel.dismissError()
        }
    }


    /**
     * Read fresh on each access. It needs both stateLiveData's value and the activity. A missing
     * zone or missing settings counts as non-commercial.
     */
    val toolbarTint: Int
        get() {
            val zone = viewModel.stateLiveData.value!!.selectedZone
            val commercial = zone?.settings?.isCommercial ?: false
            return WalletAccent.resolve(activity!!, commercial)
        }


    /**
     * Called after the spaces and vehicles fetch steps, so the icon matches the selected zone's
     * commercial setting.
     */
    private fun tintNavigationIcon(view: View?) {
        view?.findViewById<Toolbar>(R.id.toolbar)?.navigationIcon?.setTint(toolbarTint)
    }


    /**
     * Each emission is handled in full, and the same screen can arrive more than once. Because of
     * this, every fetch step checks its flag before it requests anything.
     */
    private fun handleState(state: CreateSessionViewModel.ViewState) {

        val screen = state.screen
        val changeScene = state.changeScene

        Log.debug("screen: $screen, changeScene: $changeScene")

        when (screen) {

            CreateSessionViewModel.Screen.LOAD_ZONE_CONFIGURATION -> {
                displayZoneState(state)
            }

            CreateSessionViewModel.Screen.MULTI_ZONE_OPTION -> {
                MultiZoneOptionHandler.handleMultiZoneOption(this, state)
            }

            CreateSessionViewModel.Screen.CHECK_ZONE_AVAILABILITY -> {
                handleZoneState(state)
            }

            CreateSessionViewModel.Screen.ENTER_ZONE -> {
                EnterZoneHandler.handleEnterZone(this, state)
            }

            CreateSessionViewModel.Screen.FETCH_SPACES -> {
                view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
                // Fetch spaces if necessary
                if (!state.fetchedSpaces) {
                    // This step requires a selected zone. With a null zone the !! throws.
                    viewModel.requestSpaces(state.selectedZone!!)

                    // These notices are shown only on the emission that starts the spaces fetch,
                    // not again when the state is emitted later.
                    state.zoneAvailability?.notifications?.let { notifications ->
                        showNotifications(notifications, NoticeLevel.DEFAULT, true)
                    }
                }

                tintNavigationIcon(view)
            }

            CreateSessionViewModel.Screen.ENTER_SPACE -> {
                EnterSpaceHandler.handleEnterSpace(this, state)
            }

            CreateSessionViewModel.Screen.CHECK_SPACE_AVAILABILITY -> {
                view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
                // The space check is submitted once per selected space state. When
                // checkedSpaceAvailability is already true, no check is sent.
                if (!state.checkedSpaceAvailability) {
                    viewModel.submitSpaceCheck(state.selectedSpace!!)
                }
            }

            CreateSessionViewModel.Screen.FETCH_VEHICLES -> {
                view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
                // As with spaces, the request and its DEFAULT notices happen only on the first
                // pass.
                if (!state.fetchedVehicles) {
                    viewModel.requestVehicles(state.selectedZone!!)

                    state.zoneAvailability?.notifications?.let { notifications ->
                        showNotifications(notifications, NoticeLevel.DEFAULT, true)
                    }
                }

                tintNavigationIcon(view)
            }

            CreateSessionViewModel.Screen.ENTER_VEHICLE -> {
                EnterVehicleHandler.handleEnterVehicle(this, state)
            }

            CreateSessionViewModel.Screen.FETCH_RATES -> {
                view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()

                if (!state.fetchedRates) {
                    // With an operator login, rates are asked for the space; otherwise they are
                    // asked for the zone.
                    if (viewModel.hasOperatorLogin()) {
                        viewModel.requestRatesForSpace()
                    } else {
                        viewModel.requestRatesForZone()
                    }
                }

            }


            CreateSessionViewModel.Screen.ENTER_RATE -> {

                showEnterRateState(state)

            }

            CreateSessionViewModel.Screen.ENTER_RATE_QUOTE_EXPIRED -> {

                // A selected space means the rate refresh is shown in its space-based form.
                val isSingleSpaceEnforcement = state.selectedSpace != null

                showRateRefresh(isSingleSpaceEnforcement)

            }

            CreateSessionViewModel.Screen.FETCH_QUOTE -> {

                FetchQuoteHandler.handleFetchQuote(this, state)

            }

            CreateSessionViewModel.Screen.QUOTE_RECEIVED -> {
                QuoteReceivedHandler.handleQuoteReceived(this, state)
            }

            CreateSessionViewModel.Screen.CARD_FETCHED -> {
                // The screen is tagged before createSession so that onConfirmPaymentResult accepts
                // the payment result that follows.
                confirmPaymentSharedViewModel.screen = ConfirmPaymentViewModel.Screen.CREATE_SESSION_SCREEN
                createSession(state)
            }

            else -> {}
        }

        // Both calls run for every screen, and errors come last so that an error message appears
        // over what the screen step just drew.
        updateSpaceLayout(state)

        handleStateError(state)
    }

    private fun showSpacePolicy(space: Space) {
        // Nothing happens when the space has no policy. Otherwise the URL is opened, with
        // handleServerError passed as the failure callback.
        space.spacePolicy?.let { url ->
            analytics.logEvent("create_session_space_policy")
            openUrl(this, url, this::handleServerError)
        }
    }

    /**
     * Undoes showZoneError: hides the error, brings the subtitle back from 0 to 0.5 alpha, and
     * restores the normal text color.
     */
    private fun clearErrorState() {
        errorView?.visibility = View.GONE
        subtitleView?.alpha = 0.5f
        zoneTextView?.setTextColor(ContextCompat.getColor(activity!!, R.color.textColor))
    }

    private fun onConfirmPaymentResult(result: ConfirmPaymentViewModel.Result?) {
        // The payment view model is shared, so results aimed at other screens are ignored here.
        // clearResult runs only for results this screen handled, so a handled result is not
        // replayed when the observer re-attaches.
        if (result != null && confirmPaymentSharedViewModel.screen == ConfirmPaymentViewModel.Screen.CREATE_SESSION_SCREEN) {
            when (result) {
                ConfirmPaymentViewModel.Result.SUCCESS -> {
                    activity?.finish()
                }

                ConfirmPaymentViewModel.Result.SUCCESS_SHOW_APP_REVIEW -> {
                    // A null id skips navigation, but the result is still cleared below.
                    confirmPaymentSharedViewModel.appReviewId?.let { sessionId ->
                        mainNavigationEventHandler.openAppReview(router, sessionId.toLong())
                    }
                }

                ConfirmPaymentViewModel.Result.SUCCESS_SHOW_SMS -> {
                    confirmPaymentSharedViewModel.smsReceiptId?.let { sessionId ->
                        mainNavigationEventHandler.openReceiptScreen(router, sessionId.toLong())
                    }
                }

                ConfirmPaymentViewModel.Result.QUOTE_EXPIRED -> {
                    // Re-submits the selected space, or the selected vehicle when there is no
                    // space, to run the flow again from that step. If there is no space, a vehicle
                    // must be set.
                    val state = viewModel.stateLiveData.value!!
                    if (state.selectedSpace != null) {
                        viewModel.submitSpace(state.selectedSpace!!)
                    } else {
                        viewModel.submitVehicle(state.selectedVehicle!!)
                    }

                    setDurationEntryVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE)
                }

                else -> {}
            }

            confirmPaymentSharedViewModel.clearResult()
        }
    }

    fun onDurationSelected(duration: Long) {
        // Only stores the value. Changing it does not request a new quote here.
        selectedDuration = duration
    }

    /** The entry's typed number: a space of the zone while spaces are entered, else a zone. */
    fun submitTypedNumber(text: String) {
        val screen = viewModel.stateLiveData.value?.screen
        when {
            // An empty entry gives the zone error even while spaces are being entered.
            text.isEmpty() -> showZoneError(R.string.error_zone_does_not_exist)
            screen == CreateSessionViewModel.Screen.ENTER_SPACE -> viewModel.submitSpaceNumber(text)
            else -> viewModel.submitZoneNumber(text)
        }
    }

    /**
     * exactMatch defaults to false. Picker selections pass true so the query matches the picked
     * number.
     */
    fun setSearchText(text: String, exactMatch: Boolean = false) {
        zoneSearch?.setQuery(text, exactMatch)
    }


    /**
     * A commercial zone always gets the commercial label. Otherwise the zone's name is used, and
     * when there is no name, the entered-zone label is built around the start-session text, which
     * needs the activity.
     */
    fun resolveZoneTitle(state: CreateSessionViewModel.ViewState): String? {
        return if (state.selectedZone?.settings?.isCommercial == true) {
            activity?.getString(R.string.commercialZone)
        } else {
            state.selectedZone?.name ?: activity?.getString(
                R.string.entered_zone_label, viewModel.getStartSessionText(activity!!)
            )
        }
    }

    fun updateSpaceLayout(state: CreateSessionViewModel.ViewState) {
        val spaceTextLayout = view?.findViewById<RelativeLayout>(R.id.spaceTextLayout)
        val spaceTextView = spaceTextLayout?.findViewById<TextView>(R.id.spaceTextView)

        // Built again on every call, so the space text is always centered and placed below
        // R.id.spaceTitleTextView, whatever earlier layout changes were made.
        val desiredTextLayoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            addRule(RelativeLayout.BELOW, R.id.spaceTitleTextView)
        }

        spaceTextView?.layoutParams = desiredTextLayoutParams

        val spaceNotificationButton = view?.findViewById<ImageView>(R.id.spaceNotificationButton)

        val selectedSpace = state.selectedSpace

        // The button is shown and wired only while a space is selected. The click listener keeps
        // this call's space and state, and the next state with a space replaces the listener.
        if (selectedSpace != null) {
            spaceNotificationButton?.visibility = View.VISIBLE
            spaceNotificationButton?.setOnClickListener { view ->
                showSpaceNotifications(selectedSpace, state, view)
            }
        }
    }

    /**
     * Hides the subtitle (alpha 0), colors the zone text with the error color, and shows the
     * message. clearErrorState reverses these three changes.
     */
    fun showZoneError(errorStringRes: Int) {
        errorView?.visibility = View.VISIBLE
        subtitleView?.alpha = 0f
        zoneTextView?.setTextColor(ContextCompat.getColor(activity!!, R.color.error))
        errorView?.text = resources?.getString(errorStringRes)
    }

    override fun screenName(): String {
        return screenName
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The toolbar is looked up in the inflated view_create_session layout.
        setupToolbar(view.findViewById<Toolbar>(R.id.toolbar), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(
            R.layout.view_create_session,
            container,
            false
        )
    }

    override fun onCreate() {
        super.onCreate()

        AnalyticsTracker.trackScreen(this)

        // Scoped to the activity, so the instance is shared with other screens under the same
        // activity, including the add-vehicle screen that reports addedVehicle. A null activity
        // leads to the "Invalid Activity" exception below.
        val share = activity?.let { activity ->
            ViewModelProvider(activity as FragmentActivity).get(VehicleSharedViewModel::class.java)
        }

        vehicleSharedViewModel = share ?: throw Exception("Invalid Activity")

        // Lifecycle-bound observers. A new state goes to handleState and a payment result goes to
        // onConfirmPaymentResult.
        viewModel.stateLiveData.observe(this, viewStateObserver)
        confirmPaymentSharedViewModel.resultLiveData.observe(this, confirmPaymentObserver)
        // A vehicle added on the add-vehicle screen is picked as if its pill were tapped.
        vehicleSharedViewModel.addedVehicle.observe(this) { event ->
            EnterVehicleHandler.selectVehicle(this, event.consume())
        }
    }

}
