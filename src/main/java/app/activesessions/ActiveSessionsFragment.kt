/*
 * Shows the user's active parking sessions and quick-park shortcuts as carousel rows, and starts
 * new sessions, quick parks and payment confirmation from them. The session state from
 * ActiveSessionsViewModel drives everything: each emission rebuilds the row list, updates the
 * title and navigation icon, launches payment for a ready quote and reports errors. Row clicks
 * come back through the carouselClicks subject, and clock ticks through clockSubject, which every
 * row shares. A shared ConfirmPaymentViewModel carries the payment result back, and this fragment
 * acts on it only when it launched the payment itself. onViewCreated must build the adapter before
 * any row list is submitted.
 */
package app.activesessions

import addtime.AddTimeFragment
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activesessions.ActiveSessionsViewModel.SessionState
import app.activesessions.ActiveSessionsViewModel.SessionState.ErrorType
import app.extensions.addDisposable
import app.payment.confirm.ConfirmPaymentViewModel
import app.remoteconfig.AppSettings
import app.remoteconfig.SettingsRepository
import app.review.AppReviewDialogFragment
import app.ui.base.BaseFragment
import app.user.viewmodel.SmsPreferencesFragment
import app.util.LocationSettingsPrompt
import app.util.languageTag
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.passportparking.mobile.asburypark.R
import extensions.AppBarHelpers
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.scenes.pager.CarouselViewInScroll
import io.parking.core.ui.scenes.pager.PagerActivity
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject
import org.threeten.bp.OffsetDateTime
import wallet.Clock

class ActiveSessionsFragment : BaseFragment() {

    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var authorizationEventProvider: AuthorizationEventProvider
    private lateinit var adapter: ActiveSessionsAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var activeSessionObserver: Observer<Session?>
    var authorizationDisposable: Disposable? = null
    @Inject lateinit var viewModel: ActiveSessionsViewModel
    @Inject lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var sessionRepository: SessionRepository
    /**
     * Returned by screenName(); never reassigned here.
     */
    private var analyticsScreenName = "parking_session_active_details"
    /**
     * One time source handed to every SessionModel, so all rows get the same Clock.now() value on
     * each tick.
     */
    private val clockSubject = PublishSubject.create<OffsetDateTime>()
    /**
     * Passed into every row; rows publish clicks here and handleCarouselEvent consumes them
     * through the subscription made in onCreate.
     */
    private val carouselClicks = PublishSubject.create<Event>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_active_sessions, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.settingsResource.reObserve(this, settingsObserver)
        viewModel.clockTick.reObserve(this, clockObserver)
        viewModel.sessionState.reObserve(this, sessionStateObserver)

        confirmPaymentSharedViewModel.resultLiveData.observe(this, confirmPaymentObserver)

        // The subscription is kept in compositeDisposable, so handleCarouselEvent stops receiving
        // clicks once BaseFragment disposes it.
        compositeDisposable.addDisposable(carouselClicks.subscribe { handleCarouselEvent(it) })
    }

    /**
     * The tick value is ignored; each tick only pushes the current time to the rows through
     * clockSubject.
     */
    private val clockObserver = Observer<Long> { tick ->
        clockSubject.onNext(Clock.now())
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    /**
     * Sets the adapter field that updateSessionList submits to, so this must run before any
     * updateSessionList call; onViewCreated does that.
     */
    private fun setupRecyclerView(parent: View): RecyclerView {
        adapter = ActiveSessionsAdapter()
        val recycler: RecyclerView = parent.findViewById<CarouselViewInScroll>(R.id.sessionCarousel)
        recycler.apply {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            adapter = this@ActiveSessionsFragment.adapter
        }
        return recycler
    }

    /**
     * Builds the rows in a fixed order: active sessions, quick park, a loading placeholder, then
     * the empty message. For example, with no sessions, two quick parks, quick park enabled and no
     * loading, only the quick park row is added: the empty-message test fails because
     * hasQuickParkSessions is true and quickParks is non-empty.
     */
    private fun updateSessionList() {
        val sessionModels = mutableListOf<SessionModel>()

        val sessions = viewModel.sessionState.value?.sessions ?: listOf()
        var quickParks =
            viewModel.sessionState.value?.quickParkSessions ?: listOf()

        // Only an explicit false counts as restricted; null settings or a null flag leave quick
        // park allowed.
        val quickParkRestricted =
            viewModel.sessionState.value?.settings?.isQuickParkEnabled == false

        if (sessions.isNotEmpty()) {
            val activeSessionHeader = activity?.resources?.getString(R.string.active_sessions) ?:
                "Active Sessions"
            sessionModels.add(SessionModel(activeSessionHeader, SESSION_TYPE,
                    viewModel, sessions, carouselClicks, clockSubject))
        }

        // A non-empty disabled list replaces the state's quick park sessions with the filtered
        // result; an empty or missing one keeps them.
        val disabledZoneIds = viewModel.sessionState.value?.settings?.quickParkDisabledZoneIds ?: listOf()
        if (disabledZoneIds.isNotEmpty()) {
            quickParks = viewModel.filterQuickParks(disabledZoneIds)
        }

        if (!quickParkRestricted && quickParks.isNotEmpty()) {
            val quickParkHeader =
                activity?.resources?.getString(R.string.quick_park) ?: "Quick Park"
            sessionModels.add(SessionModel(quickParkHeader, QUICK_PARK_TYPE,
                    viewModel, quickParks, carouselClicks, clockSubject))
        }

        // These two flags read the unfiltered state lists, while quickParks may already have been
        // narrowed by the disabled zones.
        val hasActiveSessions = viewModel.sessionState.value?.sessions?.isNullOrEmpty() == false
        val hasQuickParkSessions = viewModel.sessionState.value?.quickParkSessions?.isNullOrEmpty() == false

        val viewModelIsLoading = viewModel.sessionState.value?.isLoading ?: false
        val quickParkIsPending = viewModel.sessionState.value?.isQuickParkPending == true

        // Placeholder row while sessions are loading or a quick park is pending
        val showLoadingRow = !hasActiveSessions && !hasQuickParkSessions
                && (viewModelIsLoading || quickParkIsPending)

        if (showLoadingRow) {
            sessionModels.add(SessionModel(null, LOADING_TYPE, null,
                    null, carouselClicks, clockSubject))
        }

        // The empty message shows when there is no state at all, or when nothing is loading, there
        // are no active sessions and either quick park is restricted or every quick park was
        // filtered out, or when nothing is loading or pending and both lists are empty. Example:
        // no sessions, three quick parks all in disabled zones, not loading: the second clause
        // holds, so the message is added even though hasQuickParkSessions is true.
        if (viewModel.sessionState.value == null || (
                !hasActiveSessions && !viewModelIsLoading && (quickParkRestricted
                        || quickParks.isEmpty())) || (!hasActiveSessions && !hasQuickParkSessions
                        && !viewModelIsLoading && !quickParkIsPending)) {

            val userLanguage = languageTag
            // Prefers a remote-config message whose language matches the device tag, then the
            // bundled string with the app name, and falls back to an empty string if the view is
            // gone.
            val message = viewModel.sessionState.value?.settings?.sessionScreenMessages
                    ?.firstOrNull { it.language == userLanguage }
                ?.message ?: view?.resources?.getString(R.string.no_active_session,
                    view?.resources?.getString(R.string.app_name)) ?: ""
            sessionModels.add(SessionModel(message, NO_SESSIONS_TYPE, null,
                    null, carouselClicks, clockSubject))
        }
        adapter.submitList(sessionModels)
        updateTitle(viewModel.sessionState.value)
    }

    /**
     * Runs on every state emission; each step below reacts to one part of the state, so one
     * emission can start notifications, open a session flow and launch payment together.
     */
    private val sessionStateObserver = Observer<SessionState> {
        // Notification setup waits until loading has finished, there is at least one session, and
        // no authorization subscription is held.
        if (!it.isLoading && !it.sessions.isNullOrEmpty() && authorizationDisposable == null) {
            setupNotifications()
        }

        updateSessionList()

        // An open zone starts the create-session flow; refreshZone is called whether or not the
        // zone is open.
        it.zone?.let { zone ->
            if (zone.occupancy?.open == true) {
                startCreateSession()
            }
            viewModel.refreshZone()
        }

        updateTitle(it)

        // A quote id means a quick park has been priced: the spinner stops and the confirm-payment
        // controller is opened with the quote and zone details. Null text fields are sent as empty
        // strings and null flags as false.
        it.quoteId?.let { quoteId ->
            view?.findViewById<LoadingButton?>(R.id.parkButton)?.setLoading(false)

            // Marks the shared view model so confirmPaymentObserver here acts on the result of
            // this payment.
            confirmPaymentSharedViewModel.screen = ConfirmPaymentViewModel.Screen.ACTIVE_SESSION_SCREEN

            val bundle = Bundle().apply {
                putLong("QUOTE_ID", quoteId)
                putString("ZONE_NUMBER", it.zoneNumber.orEmpty())
                putString("ZONE_NAME", it.zoneName.orEmpty())
                putString("SPACE_OR_LPN", it.spaceOrLpn.orEmpty())
                putBoolean("ZONE_SMS_ENABLED", it.zoneSmsEnabled ?: false)
                putString("LOCATION_TYPE", viewModel.getLocationType(requireContext()))
                putBoolean("IS_COMMERCIAL_ZONE_SELECTED", it.isCommercialZoneSelected ?: false)
            }

            startActivity(
                    Intent(activity, ControllerActivity::class.java)
                            .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CONFIRM_PAYMENT_CONTROLLER)
                            .putExtra("QUICK_PARK_BUNDLE_KEY", bundle)
            )

            viewModel.clearQuickPark()

        }

        when {
            it.error != null -> {

                val button = view?.findViewById<LoadingButton?>(R.id.parkButton)
                button?.apply {
                    // For ErrorType.NONE the button keeps its current loading state; any other
                    // error stops the spinner.
                    setLoading(it.error == ErrorType.NONE && isLoading())
                }

                when (it.error) {
                    // Zone request errors are cleared without a message; the other handled errors
                    // show a message first. Any unlisted error type, NONE included, stays set.
                    ErrorType.ZONE_REQUEST -> viewModel.clearError()
                    ErrorType.SINGLE_ZONE_CLOSED -> {
                        analytics.logEvent("create_session_single_zone_closed")
                        showError(R.string.error_zone_closed_friendly_message)
                        viewModel.clearError()
                    }
                    ErrorType.SESSIONS_UNAVAILABLE -> {
                        showError(R.string.error_sessions_unavailable)
                        viewModel.clearError()
                    }
                    ErrorType.QUICK_PARK_UNAVAILABLE -> {
                        showError(R.string.error_quick_park)
                        viewModel.clearError()
                    }
                    ErrorType.QUOTE_REQUEST -> {
                        // A null quoteError shows nothing, but the error is still cleared.
                        it.quoteError?.let { error ->
                            showQuoteError(error)
                        }

                        viewModel.clearError()
                    }
                    else -> {}
                }

            }
        }

        // The navigation icon depends on settings, which may be missing when the toolbar is first
        // configured, so it is retried here once settings arrive and no icon is set yet.
        if (it.settings != null && view?.findViewById<Toolbar>(R.id.toolbar)?.navigationIcon == null) {
            view?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                updateNavigationIcon(toolbar)
            }
        }
    }

    /**
     * The view model is shared with other screens, so results are ignored unless this fragment set
     * the screen to ACTIVE_SESSION_SCREEN before launching payment. A missing review or SMS id
     * skips its screen.
     */
    private val confirmPaymentObserver = Observer<ConfirmPaymentViewModel.Result?> {
        if (it != null && confirmPaymentSharedViewModel.screen ==
                ConfirmPaymentViewModel.Screen.ACTIVE_SESSION_SCREEN) {

            when (it) {
                ConfirmPaymentViewModel.Result.SUCCESS_SHOW_APP_REVIEW -> confirmPaymentSharedViewModel.appReviewId?.let { quoteId -> showAppReviewDialog(quoteId) }
                ConfirmPaymentViewModel.Result.SUCCESS_SHOW_SMS -> confirmPaymentSharedViewModel.smsReceiptId?.let { quoteId -> showSmsPreferences(quoteId) }
                else -> { /* not handled here */ }
            }

            // Runs for every non-null result on this screen, handled or not.
            confirmPaymentSharedViewModel.clearResult()
        }
    }

    private fun showAppReviewDialog(quoteId: Long) {
        showFragment(AppReviewDialogFragment.newInstance(quoteId), APP_REVIEW_DIALOG_FRAGMENT)
    }

    private fun showSmsPreferences(quoteId: Long) {
        showFragment(SmsPreferencesFragment.newInstance(quoteId), SMS_PREFERENCES_FRAGMENT)
    }


    /**
     * Swaps the fragment into activeSessionFragmentContainer under the given tag; nothing happens
     * if the fragment is not attached to an activity.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        activity?.supportFragmentManager?.apply {
            beginTransaction()
                    .replace(R.id.activeSessionFragmentContainer, fragment, tag)
                    .commit()
        }
    }

    /**
     * Shows the friendly message of the first listed type whose errorType string equals the
     * message exactly. For example, a message equal to QuoteErrorType.ZONE_CLOSED.errorType shows
     * that type's errorString. Unmatched strings, and types not in this list, show nothing.
     */
    private fun showQuoteError(message: String) {
        listOf(QuoteErrorType.INVALID_SESSION,
                QuoteErrorType.INVALID_VEHICLE,
                QuoteErrorType.BAD_REQUEST,
                QuoteErrorType.ZONE_CLOSED,
                QuoteErrorType.SESSION_NOT_FOUND,
                QuoteErrorType.ZONE_NOT_VEHICLE_BASED,
                QuoteErrorType.VALIDATION_NOT_ENABLED,
                QuoteErrorType.VALIDATION_CODE_REUSE,
                QuoteErrorType.NOT_FOUND,
                QuoteErrorType.INVALID_VALIDATION_CODE,
                QuoteErrorType.USER_VALIDATION_CODE_REUSE,
                QuoteErrorType.ARGUMENT_MISSING,
                QuoteErrorType.REQUEST_TIMED_OUT)
                .find { e -> message == e.errorType }
                ?.let { showError(it.errorString) }
    }

    /**
     * Only a successful load updates the two flags; loading and error states leave the previous
     * values. A success with null data sets both to null.
     */
    private val settingsObserver = Observer<Resource<AppSettings>> {
        when(it.status) {
            Status.SUCCESS -> {
                viewModel.paymentAvailable.value = it.data?.paymentAvailable
                viewModel.quickParkAvailable.value = it.data?.featureFlags?.quickParkVisible
            }
            else -> {}
        }
    }

    /**
     * If a payment is already in progress, the spinner is stopped before the prompt. The
     * create-session controller opens only from the prompt's callback, after the optional
     * disclaimer text.
     */
    private fun startCreateSession() {
        analytics.logEvent("parking_session_new")
        if(viewModel.isPaymentInProgress()) {
            view?.findViewById<LoadingButton?>(R.id.parkButton)?.setLoading(false)
        }
        LocationSettingsPrompt.show(requireActivity(),
            viewModel.sessionState.value?.settings?.displayDisclaimer?.createSessionPrompt) {
            startActivity(
                Intent(activity, ControllerActivity::class.java)
                    .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.CREATE_SESSION_CONTROLLER)
            )
        }

    }

    /**
     * event.data must be a Long session id for detail and add-time events, or the cast throws. For
     * quick park, any value that is not a Session is ignored.
     */
    private fun handleCarouselEvent(event: Event) {
        when(event.type) {
            Event.CarouselEventType.SESSION_DETAIL_REQ -> {
                val intent = Intent(activity, ControllerActivity::class.java)
                        .putExtra("CONTROLLER_KEY", ControllerActivity.ControllerType.SESSION_DETAIL_CONTROLLER)
                startActivity(intent.putExtra("SESSION_ID", event.data as Long))
            }
            Event.CarouselEventType.ADD_TIME -> {
                analytics.logEvent("parking_session_active_extend")
                showAddTimeFragment(event.data as Long)
            }
            Event.CarouselEventType.QUICK_PARK -> {
                val session = event.data as? Session
                session?.let {
                    // The spinner starts before the location prompt, and startQuickPark runs only
                    // from the prompt's callback.
                    view?.findViewById<LoadingButton?>(R.id.parkButton)?.setLoading(true)
                    analytics.logEvent("parking_session_quickpark_park_again")
                    LocationSettingsPrompt
                            .show(requireContext(), viewModel.sessionState.value?.settings?.displayDisclaimer?.quickParkPrompt) {
                                viewModel.startQuickPark(session)
                            }
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler and adapter must exist before the first updateSessionList call, which
        // otherwise would hit the uninitialised adapter.
        recyclerView = setupRecyclerView(view)
        updateSessionList()

        setupToolbar(view)

        view.findViewById<LoadingButton>(R.id.parkButton).also { button ->
            button.button?.setOnClickListener { onPayButtonClick(view, it) }
        }
    }

    private fun setCollapsingTitle(view: View) {
        val title = view.resources.getString(R.string.app_name)
        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = title
    }

    /**
     * The app name title is shown only while either unfiltered list has entries; otherwise the
     * collapsing title is blanked.
     */
    private fun updateTitle(state: SessionState?) {
        if (state != null && (!state.sessions.isNullOrEmpty() || !state.quickParkSessions.isNullOrEmpty())) {
            view?.let { setCollapsingTitle(it) }
        } else {
            view?.findViewById<CollapsingToolbarLayout?>(R.id.collapsingToolbar)?.title = ""
        }
    }

    override fun onDestroy() {
        // Releases the authorization subscription, if one is held, when the fragment is destroyed.
        authorizationDisposable?.dispose()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Detaching the adapter lets the recycler drop its reference to the row models and their
        // subjects.
        recyclerView.adapter = null
    }

    private fun setupToolbar(view: View) {
        view.findViewById<AppBarLayout?>(R.id.appBarLayout)?.let {
            AppBarHelpers.setAppBarLiftable(it, false)
        }

        val toolbar = view.findViewById<AppBarLayout>(R.id.appBarLayout).findViewById<Toolbar>(R.id.toolbar)
        val collapsingToolbarLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
                .findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)

        onConfigureToolbar(toolbar)

        // Collapsing and the app bar are enabled only if session state already exists when the
        // view is built; later state emissions do not change this here.
        viewModel.sessionState.value?.let {
            AppBarHelpers.setCollapsingEnabled(collapsingToolbarLayout = collapsingToolbarLayout, enabled = true)
            view.findViewById<AppBarLayout>(R.id.appBarLayout).isEnabled = true
        } ?: run {
            AppBarHelpers.setCollapsingEnabled(collapsingToolbarLayout = collapsingToolbarLayout, enabled = false)
            view.findViewById<AppBarLayout>(R.id.appBarLayout).isEnabled = false
        }
    }

    override fun screenName() = analyticsScreenName

    private fun onConfigureToolbar(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.menu_active_session)
        // Tints the account icon with the toolbar accent colour; a menu item with no icon is left
        // alone.
        toolbar.menu.findItem(R.id.action_account).icon?.setTint(ContextCompat.getColor(requireContext(),
                R.color.colorAccentToolbar))
        toolbar.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener onToolbarMenuItemClick(it)
        }

        updateNavigationIcon(toolbar)
    }

    /**
     * The icon is set only when quick park is explicitly enabled or the settings carry a non-empty
     * name. With null settings, both tests fail, so no icon is set. An icon, once set, is never
     * removed here.
     */
    private fun updateNavigationIcon(toolbar: Toolbar) {
        val settings = viewModel.sessionState.value?.settings
        if (settings?.isQuickParkEnabled == true || !settings?.name.isNullOrEmpty()) {
            toolbar.navigationIcon =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_find_parking)
            toolbar.setNavigationOnClickListener { onNavigationIconClick(it) }
        }
    }

    private fun onNavigationIconClick(view: View) {
        // Assumes the host is a PagerActivity; any other host makes this cast throw.
        val pagerActivity = activity as PagerActivity
        pagerActivity.openDestination(PagerActivity.Destination.FIND_PARKING)
        this.analytics.logEvent("parking_session_find_parking_icon")
    }

    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        // Only the account item is handled here; every other item goes to the default menu
        // handling.
        return when (item.itemId) {
            R.id.action_account -> {
                (activity as PagerActivity).openDestination(PagerActivity.Destination.ACCOUNT)
                this.analytics.logEvent("parking_session_profile")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showAddTimeFragment(sessionId: Long) {
        // Payment counts as unavailable until a successful settings load has set the flag.
        val paymentAvailable = viewModel.paymentAvailable.value ?: false
        showFragment(
            AddTimeFragment.newInstance(sessionId, paymentAvailable),
            ADD_TIME_FRAGMENT)
    }

    /**
     * The same button either confirms a payment already in progress, showing the spinner, or
     * starts a new session.
     */
    private fun onPayButtonClick(parent: View, view: View) {
        if (viewModel.isPaymentInProgress()) {
            parent.findViewById<LoadingButton?>(R.id.parkButton)?.setLoading(true)
            viewModel.confirmPayment()
        } else {
            startCreateSession()
        }
    }

    /**
     * One carousel row. type is one of the companion row constants; viewModel and sessions are null
     * for the loading and empty rows, and text is null for the loading row.
     */
    data class SessionModel(val text: String?,
                            val type: Int?,
                            val viewModel: ActiveSessionsViewModel?,
                            val sessions: List<Session>?,
                            val clicksFromCarousels: PublishSubject<Event>,
                            val clockSubject: PublishSubject<OffsetDateTime>)

    /**
     * data holds a Long session id for ADD_TIME and SESSION_DETAIL_REQ, and a Session for
     * QUICK_PARK, as handleCarouselEvent expects.
     */
    data class Event(val type: CarouselEventType, val data: Any?) {
        enum class CarouselEventType {
            ADD_TIME,
            SESSION_DETAIL_REQ,
            QUICK_PARK
        }

    }

    companion object {
        /**
         * Tags used with showFragment for the fragments it places in the container.
         */
        const val ADD_TIME_FRAGMENT = "ADD_TIME_FRAGMENT"
        const val SMS_PREFERENCES_FRAGMENT = "SMS_PREFERENCES_FRAGMENT"
        const val APP_REVIEW_DIALOG_FRAGMENT = "APP_REVIEW_DIALOG_FRAGMENT"

        /**
         * Row type values stored in SessionModel.type; updateSessionList adds rows in the order
         * session, quick park, loading, empty.
         */
        const val NO_SESSIONS_TYPE = 1
        const val SESSION_TYPE = 2
        const val QUICK_PARK_TYPE = 3
        const val LOADING_TYPE = 4
    }
}
